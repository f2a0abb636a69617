/*
 * Holds an error row whose message view is public, so a caller can set the text at construction or
 * later.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;

public class ErrorViewHolder extends RecyclerView.ViewHolder {
    public final TextView textError;

    public ErrorViewHolder(View itemView) {
        super(itemView);

        textError = itemView.findViewById(R.id.text_error);
    }

    /**
     * Delegates to the one-argument constructor first, so textError is found before its text is
     * set.
     */
    public ErrorViewHolder(View itemView, String errorText) {
        this(itemView);

        textError.setText(errorText);
    }
}
