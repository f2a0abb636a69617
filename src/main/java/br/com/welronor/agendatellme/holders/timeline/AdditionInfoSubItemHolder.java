/*
 * Shows one label and description pair inside an additional-info card, hiding the label view when
 * the label is null or empty so only the description takes space.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.models.AdditionalInfoSubItem;

public class AdditionInfoSubItemHolder extends RecyclerView.ViewHolder {

    private final TextView textLabel;
    private final TextView textDescription;

    public AdditionInfoSubItemHolder(View itemView) {
        super(itemView);

        textLabel = itemView.findViewById(R.id.text_label);
        textDescription = itemView.findViewById(R.id.text_description);
    }

    public void bind(AdditionalInfoSubItem additionInfoSubItem) {
        if (TextUtils.isEmpty(additionInfoSubItem.label)) {
            textLabel.setVisibility(View.GONE);
        } else {
            textLabel.setVisibility(View.VISIBLE);
        }
        // The text is set even when hidden, so a recycled row never keeps the previous item's
        // label.
        textLabel.setText(additionInfoSubItem.label);
        textDescription.setText(additionInfoSubItem.description);
    }
}
