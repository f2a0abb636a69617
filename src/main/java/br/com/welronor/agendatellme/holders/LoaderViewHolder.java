/*
 * Holds a loading row; it binds no data and keeps no state.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoaderViewHolder extends RecyclerView.ViewHolder {
    public LoaderViewHolder(View itemView) {
        super(itemView);
    }
}
