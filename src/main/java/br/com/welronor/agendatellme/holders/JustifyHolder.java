/*
 * Binds a justification text to a checkbox row and tells an optional listener, by adapter
 * position, when the user checks or unchecks it.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;

public class JustifyHolder extends RecyclerView.ViewHolder {

    private CheckBox checkBox;
    private CheckboxListener checkboxListener;

    private CheckboxListener listener;

    public interface CheckboxListener {
        void onItemSelected(int position);

        void onItemDeselected(int position);
    }

    public JustifyHolder(View itemView) {
        super(itemView);

        this.checkBox = itemView.findViewById(R.id.checkbox);
    }

    public void bind(String justify) {
        bind(justify, null);
    }

    /**
     * A null isCheck keeps the checkbox's current state. Otherwise the old listener is removed
     * before setChecked, so setting the state from code does not fire the previous binding's
     * callback.
     */
    public void bind(String justify, Boolean isCheck) {
        checkBox.setText(justify);

        if (isCheck != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isCheck);
        }

        // A new listener is attached on every bind and reads the adapter position only when the
        // box changes, so it reports the row's current position.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
}
