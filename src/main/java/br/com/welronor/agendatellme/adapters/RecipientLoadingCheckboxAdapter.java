/*
 * Fetches recipients from a url, parses the JSON array with Gson and lists them as checkboxes,
 * keeping the checked state as ids apart from the Recipient objects. While loading, or after a
 * failure, the list collapses to one status row: onStart sets loading and clears the error,
 * onFinish clears loading, and both redraw the list. Checkbox holders report changes by position;
 * the adapter turns them into id changes and hands the listener a fresh list of checked
 * recipients.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.holders.ErrorViewHolder;
import br.com.welronor.agendatellme.holders.LoaderViewHolder;
import br.com.welronor.agendatellme.holders.RecipientCheckboxHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Checkbox list of a filter sheet that loads its own recipients (authors, channels, statuses...)
 * and starts with the given ids checked. A loader row shows while it loads, an error row if it
 * fails; every check change reports the whole selection.
 */
public class RecipientLoadingCheckboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecipientCheckboxHolder.CheckboxListener {

    private static final int VIEWTYPE_LOADER = 1, VIEWTYPE_ERROR = 2, VIEWTYPE_ITEM = 5;

    private final TellMeAPI tellmeApi;
    private final ArrayList<Recipient> recipients = new ArrayList<>();
    /**
     * Ids rather than positions, so the checks survive a reload; an id with no loaded recipient
     * stays here but is left out of getSelectedRecipients.
     */
    private final ArrayList<Integer> selectedIds = new ArrayList<>();
    private SelectedItemsListener selectedItemsListener;
    private boolean loading;
    private String error;

    public RecipientLoadingCheckboxAdapter(TellMeAPI api, ArrayList<Integer> selectedIds) {
        this.tellmeApi = api;
        // A null list starts with nothing checked; the ids are copied, so later changes to the
        // caller's list do not reach this adapter.
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }
    }

    public void loadData(Activity activity, String url, HttpRequestParams params) {
        tellmeApi.get(url, params, new AsyncHttpResponseHandlerUnauthorized(activity) {
            @Override
            public void onStart() {
                loading = true;
                error = null;
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String content) {
                ArrayList<Recipient> loaded = new ApiHelper().getGsonInstance()
                        .fromJson(content, new TypeToken<ArrayList<Recipient>>(){}.getType());
                // The old rows are replaced, not merged; a null parse result leaves the list
                // empty.
                recipients.clear();
                if (loaded != null) {
                    recipients.addAll(loaded);
                }
            }

            @Override
            public void onFailure() {
                // Earlier recipients are kept but hidden, since the error row becomes the only
                // row.
                error = activity.getString(R.string.error_internet);
            }

            @Override
            public void onFinish() {
                loading = false;
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectedItemsListener(SelectedItemsListener listener) {
        this.selectedItemsListener = listener;
    }

    /**
     * The checked recipients, in list order.
     */
    public ArrayList<Recipient> getSelectedRecipients() {
        ArrayList<Recipient> selected = new ArrayList<>();
        for (Recipient recipient : recipients) {
            // For example recipients 3, 5 and 8 with selectedIds [8, 3] give [3, 8], in list
            // order.
            if (selectedIds.contains(recipient.id)) {
                selected.add(recipient);
            }
        }
        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        // Loading wins over an error, which wins over the items; a status view type is only
        // returned while getItemCount reports its single row.
        return loading ? VIEWTYPE_LOADER : error != null ? VIEWTYPE_ERROR : VIEWTYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return loading || error != null ? 1 : recipients.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEWTYPE_LOADER) {
            return new LoaderViewHolder(inflater.inflate(R.layout.left_loader_item, parent, false));
        } else if (viewType == VIEWTYPE_ERROR) {
            return new ErrorViewHolder(inflater.inflate(R.layout.left_error_item, parent, false));
        }
        RecipientCheckboxHolder holder = new RecipientCheckboxHolder(inflater.inflate(R.layout.checkbox_item, parent, false));
        // Only checkbox rows get the listener, once when the holder is created.
        holder.setCheckboxListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loader rows need no binding.
        if (holder instanceof ErrorViewHolder) {
            ((ErrorViewHolder) holder).textError.setText(error);
        } else if (holder instanceof RecipientCheckboxHolder) {
            Recipient recipient = recipients.get(position);
            ((RecipientCheckboxHolder) holder).bind(recipient, selectedIds.contains(recipient.id));
        }
    }

    @Override
    public void onItemSelected(int position) {
        Integer id = recipients.get(position).id;
        // Skips an id already present, so a repeated selection does not store it twice.
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
        }
        notifySelection();
    }

    @Override
    public void onItemDeselected(int position) {
        // Integer.valueOf makes this remove(Object); a plain int would call remove(int) and drop
        // whatever id sits at that index. Removing an absent id does nothing.
        selectedIds.remove(Integer.valueOf(recipients.get(position).id));
        notifySelection();
    }

    private void notifySelection() {
        if (selectedItemsListener != null) {
            selectedItemsListener.onSelectedItemsChanged(getSelectedRecipients());
        }
    }

    public interface SelectedItemsListener {
        void onSelectedItemsChanged(ArrayList<Recipient> recipients);
    }
}
