/*
 * Three-value status enum: loading, success or error.
 */
package br.com.welronor.agendatellme.enums;

public enum State {
    LOADING,
    SUCCESS,
    ERROR
}
