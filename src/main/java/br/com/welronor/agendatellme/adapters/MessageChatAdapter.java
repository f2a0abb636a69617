/*
 * Shows a chat thread as a RecyclerView list in which date-time and author header rows are added
 * as extra MessageEntry items between the messages. Each batch goes through addItens, which
 * compares every message with the one before it, starting from the adapter's last item, to decide
 * which headers to insert before handing the expanded list to the base adapter. getItemViewType
 * then maps the flags on each entry to one of four layouts or the default received-message row.
 * Tapping the check on a received message posts its check action and marks it and earlier received
 * messages as checked. loadNewData fetches the list again and appends only entries with higher
 * ids.
 */
package br.com.welronor.agendatellme.adapters;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.holders.messageChat.BindableMessageEntry;
import br.com.welronor.agendatellme.holders.messageChat.MessageChatHeaderDateTimeHolder;
import br.com.welronor.agendatellme.holders.messageChat.MessageChatHeaderNameHolder;
import br.com.welronor.agendatellme.holders.messageChat.MessageChatHolder;
import br.com.welronor.agendatellme.holders.messageChat.MessageChatSelfHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.IconsHelper;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageChatAdapter extends BaseRecyclerViewAdapter<MessageEntry> implements MessageChatHolder.CheckClickListener {
    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000); a gap larger than this between
     * consecutive messages starts a new date-time header.
     */
    private final static int INTERVAL_DATE_TIME_TITLE = 1000 * 60 * 2;
    protected final static int VIEWTYPE_ITEM_HEADER_DATETIME = 6;
    protected final static int VIEWTYPE_ITEM_HEADER_NAME = 7;
    protected final static int VIEWTYPE_ITEM_HEADER_NAME_SELF = 8;
    protected final static int VIEWTYPE_ITEM_SELF = 9;

    /**
     * Both check icons are loaded once here and passed to every default message holder created
     * below.
     */
    private final Drawable icon_check;
    private final Drawable icon_check_green;
    private final String listUrl;

    public MessageChatAdapter(ApiActivity activity, TellMeAPI api, String listUrl) {
        super(activity, api);
        this.listUrl = listUrl;
        this.icon_check = IconsHelper.getIconCheck(getResources());
        this.icon_check_green = IconsHelper.getIconCheckGreen(getResources());
    }

    /**
     * Wraps one entry in a list so it goes through the same header logic as a batch.
     */
    public void add(MessageEntry entry) {
        ArrayList<MessageEntry> list = new ArrayList<>();
        list.add(entry);
        addItens(list);
    }

    @Override
    protected void addItens(ArrayList<MessageEntry> list) {
        // Starts from the last item already shown, so the first new message is compared with it
        // instead of being treated as the start of the thread. olderEntry then moves forward each
        // loop, so each message is compared with the previous message and never with a header.
        MessageEntry olderEntry = getLastItem();
        ArrayList<MessageEntry> listFormatedAdded = new ArrayList<>();
        // Stays true only if no received message in the batch is unchecked, so an empty batch or a
        // batch of only own messages also counts as all checked.
        boolean allItensChecked = true;

        for (MessageEntry entry : list) {
            addCurrentItem(listFormatedAdded, olderEntry, entry);
            olderEntry = entry;
            if (!entry.isSelf && !entry.isChecked) {
                allItensChecked = false;
            }
        }

        // Runs before the batch is added, so it only marks items already in the list.
        if (allItensChecked) {
            refreshCheckMessages();
        }

        // The list handed over includes the headers, so adapter positions count header rows too.
        super.addItens(listFormatedAdded);
    }

    /**
     * Appends to listFormatedAdded in this order: an optional date-time header, an optional author
     * header, then the message itself.
     */
    private void addCurrentItem(ArrayList<MessageEntry> listFormatedAdded, MessageEntry olderEntry, MessageEntry entry) {
        boolean shouldDateTimeEntry = checkShouldDateTimeEntry(olderEntry, entry);
        boolean shouldUserNameEntry = checkShouldNameUserEntry(olderEntry, entry);

        if (shouldDateTimeEntry) {
            MessageEntry dateEntry = new MessageEntry();
            dateEntry.isHeadDateTime = true;
            dateEntry.date = entry.date;
            listFormatedAdded.add(dateEntry);
        }

        if (shouldDateTimeEntry || shouldUserNameEntry) {
            // When a header is due but the message has no author, no name row is added, and
            // clearing isSelf makes the message use the received layout.
            if (!entry.haveAuthor()) {
                entry.isSelf = false;
            } else {
                // The name header copies isSelf and the author role so that getItemViewType can
                // pick the self or received name layout.
                MessageEntry nameEntry = new MessageEntry();
                nameEntry.isHeadName = true;
                nameEntry.isSelf = entry.isSelf;
                nameEntry.authorRole = entry.authorRole;
                nameEntry.setAuthor(entry.getAuthor());
                listFormatedAdded.add(nameEntry);
            }
        }
        listFormatedAdded.add(entry);
    }

    /**
     * With no previous message a header is always shown. Example: messages at 10:00:00 and
     * 10:02:00 differ by exactly 120000 ms, so no header is added; at 10:02:01 the gap is 121000
     * ms and a header is added.
     */
    private boolean checkShouldDateTimeEntry(MessageEntry olderEntry, MessageEntry entry) {
        if (olderEntry == null) {
            return true;
        }

        return !((entry.date.getTime() - olderEntry.date.getTime()) <= MessageChatAdapter.INTERVAL_DATE_TIME_TITLE);
    }

    /**
     * No name header is added when both messages are one's own or when both have the same author.
     * Any other pair, and the first message, gets one.
     */
    private boolean checkShouldNameUserEntry(MessageEntry olderEntry, MessageEntry entry) {
        if (olderEntry == null) {
            return true;
        }

        return !((olderEntry.isSelf && entry.isSelf) || olderEntry.getAuthor().equals(entry.getAuthor()));
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);

        // VIEWTYPE_ITEM is the base adapter's view type for concrete items
        if (viewType == VIEWTYPE_ITEM) {
            // isHeadName is tested before isSelf because name headers copy isSelf from their
            // message and would otherwise be drawn as own messages.
            MessageEntry entry = getItem(position);

            if (entry.isHeadDateTime) {
                viewType = VIEWTYPE_ITEM_HEADER_DATETIME;
            } else if (entry.isHeadName) {
                if (entry.isSelf) {
                    viewType = VIEWTYPE_ITEM_HEADER_NAME_SELF;
                } else {
                    viewType = VIEWTYPE_ITEM_HEADER_NAME;
                }
            } else if (entry.isSelf) {
                viewType = VIEWTYPE_ITEM_SELF;
            }
        }
        return viewType;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = getLayoutInflater();
        if (viewType == VIEWTYPE_ITEM_HEADER_DATETIME) {
            View itemView = layoutInflater.inflate(R.layout.message_chat_datetime_item, parent, false);
            return new MessageChatHeaderDateTimeHolder(itemView);
        } else if (viewType == VIEWTYPE_ITEM_HEADER_NAME) {
            View itemView = layoutInflater.inflate(R.layout.message_chat_name_item, parent, false);
            return new MessageChatHeaderNameHolder(itemView);
        } else if (viewType == VIEWTYPE_ITEM_HEADER_NAME_SELF) {
            View itemView = layoutInflater.inflate(R.layout.message_chat_name_self_item, parent, false);
            return new MessageChatHeaderNameHolder(itemView);
        } else if (viewType == VIEWTYPE_ITEM_SELF) {
            View itemView = layoutInflater.inflate(R.layout.message_chat_self_item, parent, false);
            return new MessageChatSelfHolder(itemView);
        }
        // Any other view type falls through to the received-message row, which is the only holder
        // given the check icons and the check-click listener.
        View itemView = layoutInflater.inflate(R.layout.message_chat_item, parent, false);
        final MessageChatHolder holder = new MessageChatHolder(itemView, icon_check_green, icon_check);
        holder.setOnCheckClickListener(this);
        return holder;
    }

    @Override
    protected void onBindConcreteViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder class created above implementing BindableMessageEntry.
        BindableMessageEntry bindableMessageEntry = (BindableMessageEntry) holder;
        MessageEntry entry = getItem(position);
        bindableMessageEntry.bind(mActivity, entry);
    }

    @Override
    protected String getListUrl() {
        return listUrl;
    }

    @Override
    protected HttpRequestParams getListParams() {
        return new HttpRequestParamsVN("3");
    }

    @Override
    protected Type getTypeFromJson() {
        return new TypeToken<ArrayList<MessageEntry>>() {
        }.getType();
    }

    @Override
    public void onCheckClick(final int position, final MessageEntry messageEntry) {
        // An already checked message sends no request.
        if (messageEntry.isChecked) {
            return;
        }

        mApi.post(messageEntry.checkAction, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                mActivity.progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                messageEntry.isChecked = true;

                // Confirming one message also marks every earlier received message that is still
                // unchecked and refreshes each changed row. Rows after position are left as they
                // are.
                for (int i = 0; i < position; i++) {
                    MessageEntry currentEntry = getItem(i);
                    if (!currentEntry.isSelf && !currentEntry.isChecked) {
                        currentEntry.isChecked = true;
                        updateItem(i, currentEntry);
                    }
                }

                updateItem(position, messageEntry);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the message stays unchecked, so the check can be tapped again.
                DialogBuilder.showDialog(mActivity, getString(R.string.confirm_error), getString(R.string.try_again));
            }

            @Override
            public void onFinish() {
                mActivity.progressDismiss();
            }
        });
    }

    /**
     * Header rows, own messages and closed messages count as checked, so only open received
     * messages decide the result. An empty list returns true.
     */
    public boolean allItensAreChecked() {
        for (MessageEntry item : arrayItens) {
            if (!isCheckedValid(item)) {
                return false;
            }
        }
        return true;
    }

    private boolean isCheckedValid(MessageEntry item) {
        if (item.isHeadDateTime
                || item.isHeadName
                || item.isSelf
                || item.isClosed) {
            return true;
        }
        return item.isChecked;
    }

    private void refreshCheckMessages() {
        for (int i = 0; i < arrayItens.size(); i++) {
            MessageEntry item = arrayItens.get(i);
            // Skips own messages and items whose id is 0; the header entries built in
            // addCurrentItem are given no id. Each change is redrawn with notifyItemChanged.
            if (item.id != 0 && !item.isSelf) {
                item.isChecked = true;
                notifyItemChanged(i);
            }
        }
    }

    public void loadNewData() {
        // Requests the whole list again without the list params, and the task below keeps only the
        // newer entries.
        final String listUrl = getListUrl();
        AsyncHttpResponseHandler successListResponseHandler = new AsyncHttpResponseHandlerUnauthorized(mActivity) {
            @Override
            public void onSuccess(String response) {
                // Parsing runs on a background thread through the AsyncTask, and the results are
                // added back on the main thread in onPostExecute.
                new SuccessNewMessagesDataTask().execute(response);
            }
        };
        mApi.get(listUrl, successListResponseHandler);
    }

    private class SuccessNewMessagesDataTask extends AsyncTask<String, Integer, ArrayList<MessageEntry>> {
        @Override
        protected ArrayList<MessageEntry> doInBackground(String... response) {
            Type type;
            ArrayList<MessageEntry> list;

            try {
                type = getTypeFromJson();
                list = fromJson(response[0], type);
            } catch (Exception e) {
                list = new ArrayList<>();
                e.printStackTrace();
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageEntry> list) {
            MessageEntry lastItem = getLastItem();
            // Only messages with an id above the last item's id are added, and each goes through
            // add so its headers are computed. Example: with a last id of 40 and a response
            // holding 38 to 42, only 41 and 42 are appended. With an empty list the threshold is
            // 0.
            int idLastItem = lastItem != null ? lastItem.id : 0;
            for (MessageEntry item : list) {
                if (item.id > idLastItem) {
                    add(item);
                }
            }

            // The listener is given 0 as the first new element id.
            if (successLoadData != null) {
                int idFirstNewElement = 0;
                successLoadData.onSuccessLoadData(idFirstNewElement);
            }
        }
    }
}
