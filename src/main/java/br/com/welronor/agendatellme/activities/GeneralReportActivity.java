/*
 * Configures the message header screen for general notices. It uses a GeneralNoticeAdapter for the
 * list and GeneralMessageReportActivity as the report screen. Sending is blocked according to the
 * stored school config's blockSendGeneralNotice flag.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.GeneralNoticeAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.entities.SchoolConfig;

public class GeneralReportActivity extends MessageHeaderActivity {

	public static final String RESOURCE_TITLE = "general_title";

	@Override
	protected void changeTitle() {
		final String defaultValue = getString(R.string.title_activity_general_report);
		setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultValue));
	}

	@Override
	protected TimelineAdapter onCreateAdapter() {
		return new GeneralNoticeAdapter(this, this.mApi);
	}

	@Override
	protected Class getMessageReportActivity() {
		return GeneralMessageReportActivity.class;
	}

	@Override
	public boolean isSendBlocked() {
		final SchoolConfig schoolConfig = this.schoolConfigStorage.getSchoolConfig();

		// With no stored school config, sending is allowed.
		if (schoolConfig == null) return false;

		return schoolConfig.blockSendGeneralNotice;
	}

	@Override
	protected int getFunctionalityType() {
		return 0;
	}

	@Override
	protected int getMessageType() {
		return 15;
	}
}
