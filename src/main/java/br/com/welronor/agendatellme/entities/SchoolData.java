/*
 * Gson model of a school's identity and branding: names, logo and icon links, a color int and a
 * locale string.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class SchoolData
{
    @SerializedName(value = "Id", alternate = "id")
    public int id;

	@SerializedName(value = "FullName", alternate = "fullName")
	public String fullName;
	
	@SerializedName(value = "ShortName", alternate = "shortName")
	public String shortName;
	
	@SerializedName(value = "SchoolLogoLink", alternate = "schoolLogoLink")
	public String schoolLogoLink;
	
	@SerializedName(value = "GooglePlayLogoLink", alternate = "googlePlayLogoLink")
	public String googlePlayLogoLink;
	
	@SerializedName(value = "MobileIconLink", alternate = "mobileIconLink")
	public String mobileIconLink;
	
	/**
	 * The Color key fills schoolColor as an int; a missing key leaves 0.
	 */
	@SerializedName(value = "Color", alternate = "color")
    public int schoolColor;

	/**
	 * The locale stays a raw string here; nothing in this class parses it.
	 */
	@SerializedName(value = "Locale", alternate = "locale")
	public String schoolLocale;
}
