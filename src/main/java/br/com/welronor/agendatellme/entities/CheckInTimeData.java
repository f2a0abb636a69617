/*
 * One check event pairing a CheckInType with its time, read from lowercase JSON keys.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CheckInTimeData {

	@SerializedName("type")
	public CheckInType type;

	@SerializedName("time")
	public Date time;
}
