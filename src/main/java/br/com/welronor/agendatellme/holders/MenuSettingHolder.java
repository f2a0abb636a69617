/*
 * Holds the text view of one menu-settings row and reports taps on the whole row to the
 * OnMenuSettingListener given at construction. The adapter fills the text itself through
 * getTextView_menu.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MenuSettingAdapter;

public class MenuSettingHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
    private final TextView textView_menu;
    private final MenuSettingAdapter.OnMenuSettingListener onMenuSettingListener;

    public MenuSettingHolder(View view, MenuSettingAdapter.OnMenuSettingListener onMenuSettingListener) {
        super(view);
        this.onMenuSettingListener = onMenuSettingListener;
        view.setOnClickListener(this);

        textView_menu = view.findViewById(R.id.text_menu);

    }

    public TextView getTextView_menu() {
        return textView_menu;
    }

    @Override
    public void onClick(View view) {
        // Only the position, read at click time, is passed; the listener must look up the item,
        // and it must not be null because it is called directly.
        onMenuSettingListener.onMenuSettingClick(getAdapterPosition());
    }
}
