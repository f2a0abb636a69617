/*
 * Per-school switches for attachments and for blocking each kind of notice, either read from JSON
 * or built directly.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class SchoolConfig
{
	@SerializedName(value = "AllowAttach", alternate = "allowAttach")
	public boolean allowAttach;
	
	/**
	 * Each block flag is separate; blocking one kind of notice says nothing about the others.
	 */
	@SerializedName(value = "BlockSendTeacherNotice", alternate = "blockSendTeacherNotice")
	public boolean blockSendTeacherNotice;

    @SerializedName(value = "BlockSendCoordNotice", alternate = "blockSendCoordNotice")
    public boolean blockSendCoordNotice;

    @SerializedName(value = "BlockSendGeneralNotice", alternate = "blockSendGeneralNotice")
    public boolean blockSendGeneralNotice;

    @SerializedName(value = "BlockSendPedagogicalNotice", alternate = "blockSendPedagogicalNotice")
    public boolean blockSendPedagogicalNotice;

    @SerializedName(value = "BlockSendAbsenceNotice", alternate = "blockSendAbsenceNotice")
    public boolean blockSendAbsenceNotice;

    @SerializedName(value = "BlockSendInfirmaryHealthNotice", alternate = "blockSendInfirmaryHealthNotice")
    public boolean blockSendInfirmaryHealthNotice;

    /**
     * Gson can use this empty constructor, leaving every flag false for keys the JSON lacks, so a
     * missing flag means attachments are off and nothing is blocked.
     */
    public SchoolConfig() {}

    /**
     * Arguments follow field order exactly, and all seven are booleans, so swapping two still
     * compiles; for example, passing true followed by six false values allows attachments and
     * blocks nothing.
     */
    public SchoolConfig(boolean allowAttach, boolean blockSendTeacherNotice, boolean blockSendCoordNotice, boolean blockSendGeneralNotice, boolean blockSendPedagogicalNotice, boolean blockSendAbsenceNotice, boolean blockSendInfirmaryHealthNotice)
    {
        this.allowAttach = allowAttach;
        this.blockSendTeacherNotice = blockSendTeacherNotice;
        this.blockSendCoordNotice = blockSendCoordNotice;
        this.blockSendGeneralNotice = blockSendGeneralNotice;
        this.blockSendPedagogicalNotice = blockSendPedagogicalNotice;
        this.blockSendAbsenceNotice = blockSendAbsenceNotice;
        this.blockSendInfirmaryHealthNotice = blockSendInfirmaryHealthNotice;
    }
}
