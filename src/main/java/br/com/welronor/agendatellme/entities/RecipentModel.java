/*
 * Plain recipient holder; unlike Recipient, classId is an int here.
 */
package br.com.welronor.agendatellme.entities;

public class RecipentModel {

    public int id;

    public String name;

    public String className;

    public int classId;
}
