/*
 * Persists the seven boolean flags of a SchoolConfig in the "SchoolConfig" preferences file and
 * rebuilds the object from them. setSchoolConfig writes all flags in one editor, so they are
 * replaced together, and getSchoolConfig reads each flag with a default of false. Before any
 * config is saved, the result therefore allows no attachments and blocks no kind of notice.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.welronor.agendatellme.entities.SchoolConfig;

public class SchoolConfigStorage extends SharedPreferencesManager {

	//----------------------------|
	//       VARIABLES            |
	//----------------------------|
	private static final String SCHOOL_CONFIG_LABEL = "SchoolConfig";

	/**
	 * The key strings equal the constant names and are what earlier saves used. Renaming a string,
	 * the INFARMARY one included, makes previously saved values unreadable, and they fall back to
	 * false.
	 */
	private static final String ALLOW_ATTACH = "ALLOW_ATTACH";
	private static final String BLOCK_SEND_TEACHER_NOTICE = "BLOCK_SEND_TEACHER_NOTICE";
	private static final String BLOCK_SEND_COORD_NOTICE = "BLOCK_SEND_COORD_NOTICE";
	private static final String BLOCK_SEND_GENERAL_NOTICE = "BLOCK_SEND_GENERAL_NOTICE";
	private static final String BLOCK_SEND_PEDAGOGICAL_NOTICE = "BLOCK_SEND_PEDAGOGICAL_NOTICE";
	private static final String BLOCK_SEND_ABSENCE_NOTICE = "BLOCK_SEND_ABSENCE_NOTICE";
	private static final String BLOCK_SEND_INFARMARY_NOTICE = "BLOCK_SEND_INFARMARY_NOTICE";

	//----------------------------|
	//       CONSTRUCTOR          |
	//----------------------------|
	public SchoolConfigStorage(Context mContext) {
		super(mContext);
	}

	@Override
	protected String getPreferencesLabel() {
		return SCHOOL_CONFIG_LABEL;
	}

	//----------------------------|
	//      PUBLIC METHODS        |
	//----------------------------|
	public SchoolConfig getSchoolConfig(){
		SharedPreferences pref = getPreferences();

		boolean allowAttach = pref.getBoolean(ALLOW_ATTACH, false);
		boolean blockSendTeacherNotice = pref.getBoolean(BLOCK_SEND_TEACHER_NOTICE, false);
		boolean blockSendCoordNotice = pref.getBoolean(BLOCK_SEND_COORD_NOTICE, false);
		boolean blockSendGeneralNotice = pref.getBoolean(BLOCK_SEND_GENERAL_NOTICE, false);
		boolean blockSendPedagogicalNotice = pref.getBoolean(BLOCK_SEND_PEDAGOGICAL_NOTICE, false);
		boolean blockSendAbsenceNotice = pref.getBoolean(BLOCK_SEND_ABSENCE_NOTICE, false);
		boolean blockSendInfirmaryHealthNotice = pref.getBoolean(BLOCK_SEND_INFARMARY_NOTICE, false);

		// Arguments are positional, so their order has to match the SchoolConfig constructor's
		// parameter order; swapping two flags would still compile and mix them up.
		return new SchoolConfig(allowAttach, blockSendTeacherNotice, blockSendCoordNotice,
				blockSendGeneralNotice, blockSendPedagogicalNotice, blockSendAbsenceNotice,
				blockSendInfirmaryHealthNotice);
	}

	public void setSchoolConfig(SchoolConfig schoolConfig){
		// A null config leaves the stored flags untouched instead of resetting them.
		if(schoolConfig == null) return;

		getPreferences()
				.edit()
				.putBoolean(ALLOW_ATTACH, schoolConfig.allowAttach)
				.putBoolean(BLOCK_SEND_TEACHER_NOTICE, schoolConfig.blockSendTeacherNotice)
				.putBoolean(BLOCK_SEND_COORD_NOTICE, schoolConfig.blockSendCoordNotice)
				.putBoolean(BLOCK_SEND_GENERAL_NOTICE, schoolConfig.blockSendGeneralNotice)
				.putBoolean(BLOCK_SEND_PEDAGOGICAL_NOTICE, schoolConfig.blockSendPedagogicalNotice)
				.putBoolean(BLOCK_SEND_ABSENCE_NOTICE, schoolConfig.blockSendAbsenceNotice)
				.putBoolean(BLOCK_SEND_INFARMARY_NOTICE, schoolConfig.blockSendInfirmaryHealthNotice)
				.apply();
	}
}
