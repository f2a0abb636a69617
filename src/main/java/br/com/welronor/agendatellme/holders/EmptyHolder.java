/*
 * Holds a list row that shows a fixed layout and binds no data.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
