/*
 * Binds a Recipient to a checkbox labelled with its default name. Check changes are reported to an
 * optional CheckboxListener as a selected or deselected position.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Recipient;

public class RecipientCheckboxHolder extends RecyclerView.ViewHolder {

    private final CheckBox checkbox;
    private CheckboxListener checkboxListener;

    public RecipientCheckboxHolder(View itemView) {
        super(itemView);

        checkbox = itemView.findViewById(R.id.checkbox);
    }

    /**
     * Leaves the checked state as it already is and only updates the label and listener.
     */
    public void bind(Recipient recipient) {
        bind(recipient, null);
    }

    /**
     * When isSelected is given, the old listener is removed before setChecked, so restoring state
     * on a recycled row fires no callback for any position. A null isSelected leaves the box as it
     * was.
     */
    public void bind(Recipient recipient, Boolean isSelected) {
        checkbox.setText(recipient.getDefaultName());

        if (isSelected != null) {
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(isSelected);
        }

        // Installed after the state is restored, so only changes made after binding reach the
        // listener; the position is read at change time.
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (checkboxListener != null) {
                    if (isChecked) {
                        checkboxListener.onItemSelected(getAdapterPosition());
                    } else {
                        checkboxListener.onItemDeselected(getAdapterPosition());
                    }
                }
            }
        });
    }

    public void setCheckboxListener(CheckboxListener checkboxListener) {
        this.checkboxListener = checkboxListener;
    }

    public interface CheckboxListener {
        void onItemSelected(int position);
        void onItemDeselected(int position);
    }
}
