/*
 * Base for timeline screens that each list one kind of message. Subclasses supply the adapter, a
 * functionality type passed to the adapter's first load, and a message type code. onCreate builds
 * the list and registers a broadcast receiver that reloads the adapter when a push of a matching
 * type arrives. onResume refreshes the last message the user opened and scrolls to it.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.components.OnLinearRecyclerViewScrollListener;
import br.com.welronor.agendatellme.fcm.LocalBroadcastReceiver;
import br.com.welronor.agendatellme.fcm.TellmeMessageData;
import br.com.welronor.agendatellme.fcm.TellmeMessageType;

public abstract class TimelineActivity extends ApiActivity {
    protected TimelineAdapter mAdapter;
    protected RecyclerView mRecyclerView;

    abstract int getFunctionalityType();
    abstract int getMessageType();
    abstract TimelineAdapter onCreateAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Fixed size tells RecyclerView that adapter changes do not alter the view's own
        // dimensions.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.scrollToPosition(0);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = onCreateAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The first load uses the subclass functionality type; the reload on a push later calls
        // the no-argument initializeData.
        mAdapter.initializeData(getFunctionalityType());

        mRecyclerView.addOnScrollListener(new OnLinearRecyclerViewScrollListener(layoutManager, mAdapter));

        // Pushes of other types are ignored entirely, including the base receiver's handling in
        // super.onReceive.
        notificationReceiver = new LocalBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TellmeMessageData messageData = new TellmeMessageData(intent.getExtras());

                if(isMessageCurrentActivity(messageData.getMessageTypeAsInt())){
                    super.onReceive(context, intent);
                    mAdapter.initializeData();
                }
            }
        };

        setupSystemBarInsets();
    }

    // Maps this screen's message type to the push message types it shows
    boolean isMessageCurrentActivity(int typeId){
        // Codes: 0 is absence, 1 notice, 3 teacher, 18 occurrence and 19 infirmary, while 4
        // accepts class activity, additional info and daily eating; any other code matches
        // nothing.
        if (getMessageType() == 0) {
            return typeId == TellmeMessageType.AbsenceMessage.ordinal();
        }else if (getMessageType() == 1) {
            return typeId == TellmeMessageType.NoticeMessage.ordinal();
        }else if (getMessageType() == 3) {
            return typeId == TellmeMessageType.TeacherMessage.ordinal();
        }else if (getMessageType() == 19) {
            return typeId == TellmeMessageType.InfirmaryMessage.ordinal();
        }else if (getMessageType() == 18) {
            return typeId == TellmeMessageType.OccurrenceMessage.ordinal();
        }else if (getMessageType() == 4) {
            return (typeId == TellmeMessageType.ClassActivityMessage.ordinal() ||
                    typeId == TellmeMessageType.AdditionalInfo.ordinal() ||
                    typeId == TellmeMessageType.DailyEating.ordinal());
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A negative position means no message has been opened, so nothing is refreshed or
        // scrolled.
        int lastOpenMessage = mAdapter.getLastOpenMessagePosition();

        if (lastOpenMessage >= 0) {
            mAdapter.updateItem(lastOpenMessage);
            mRecyclerView.smoothScrollToPosition(lastOpenMessage);
        }
    }
}
