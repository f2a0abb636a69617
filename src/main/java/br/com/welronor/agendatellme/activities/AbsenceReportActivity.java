/*
 * Sets up the shared message-header screen for absence notices. The title is read from stored
 * resources under the absence_title key, with the built-in string as the fallback. The timeline
 * uses an absence adapter, and the form it opens is AbsenceStudentReportActivity. Sending is
 * blocked only when the stored school config asks for it.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.AbsenceAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.entities.SchoolConfig;

public class AbsenceReportActivity extends MessageHeaderActivity {

	public static final String RESOURCE_TITLE = "absence_title";

	@Override
	protected void changeTitle() {
		String defaultTitle = this.getString(R.string.title_activity_absence_report);
		String title = resourceStorage.get(RESOURCE_TITLE, defaultTitle);
		setTitle(title);
	}

	@Override
	protected int getBottomViewId() {
		return R.id.actionLayout;
	}

	@Override
	protected TimelineAdapter onCreateAdapter() {
		return new AbsenceAdapter(this, mApi);
	}

	@Override
	int getFunctionalityType() {
		return 0;
	}

	@Override
	protected int getMessageType() {
		return 0;
	}
	
	@Override
	protected Class getMessageReportActivity() {
		return AbsenceStudentReportActivity.class;
	}
	
	@Override
	public boolean isSendBlocked() {
	    SchoolConfig schoolConfig = schoolConfigStorage.getSchoolConfig();
	    
	    // With no school config stored yet, sending stays allowed.
	    if (schoolConfig == null) {
	      return false;
	    }
	    
		return schoolConfig.blockSendAbsenceNotice;
	}
	
	
}
