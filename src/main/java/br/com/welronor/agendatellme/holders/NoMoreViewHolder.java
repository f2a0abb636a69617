/*
 * Wraps an item view with no fields and no binding, so the row shows its layout exactly as
 * inflated.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NoMoreViewHolder extends RecyclerView.ViewHolder {

    public NoMoreViewHolder(View itemView) {
        super(itemView);
    }
}
