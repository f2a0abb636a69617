/*
 * Specializes the message report screen for general notices by giving it a recipient name and a
 * notice type id. It reuses GeneralReportActivity's title key, so both screens show the same
 * configured title.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.fcm.TellmeMessageType;

public class GeneralMessageReportActivity extends MessageReportActivity {

	@Override
	protected void changeTitle() {
		final String defaultValue = getString(R.string.title_activity_general_report);
		setTitle(this.resourceStorage.get(GeneralReportActivity.RESOURCE_TITLE, defaultValue));
	}

	@Override
	protected String getRecipientName() {
		return "GeneralRecipient";
	}

	@Override
	protected int getNoticeTypeId() {
		// Uses the enum position, so reordering TellmeMessageType changes this value.
		return TellmeMessageType.GeneralMessage.ordinal();
	}
}
