/*
 * Holds an account name and type, both assigned once by the constructor.
 */
package br.com.welronor.agendatellme.entities;

public class GoogleAccount
{
    public String name;
    public String type;

    public GoogleAccount(String name, String type)
    {
        this.name = name;
        this.type = type;
    }
}
