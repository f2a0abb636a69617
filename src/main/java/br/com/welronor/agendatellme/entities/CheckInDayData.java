package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Classe que representa a lista de CheckIns de um aluno
 */
public class CheckInDayData {
	//nome do estudante
	@SerializedName("student")
	public String student;

	/**
	 * Parsed by Gson into a Date, so the format must match the date format Gson is configured
	 * with.
	 */
	@SerializedName("date")
	public Date date;

	@SerializedName("times")
	public CheckInTimeData[] times;
}
