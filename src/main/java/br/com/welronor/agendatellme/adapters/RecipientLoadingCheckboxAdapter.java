/*
 * Smallest form that compiles; the timelines issue fills it in.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;

import java.util.ArrayList;

public class RecipientLoadingCheckboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecipientLoadingCheckboxAdapter(TellMeAPI api, ArrayList<Integer> selectedIds) {
    }

    public void loadData(Activity activity, String url, HttpRequestParams params) {
    }

    public void setSelectedItemsListener(SelectedItemsListener listener) {
    }

    public ArrayList<Recipient> getSelectedRecipients() {
        return new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public interface SelectedItemsListener {
        void onSelectedItemsChanged(ArrayList<Recipient> recipients);
    }
}
