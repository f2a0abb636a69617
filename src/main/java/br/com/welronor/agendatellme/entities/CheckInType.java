/*
 * Direction of a check event; Gson maps the JSON strings IN and OUT to these constants.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public enum CheckInType {
	@SerializedName("IN")
	IN,
	@SerializedName("OUT")
	OUT
}
