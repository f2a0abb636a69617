/*
 * Lists settings menu rows built from id and text pairs, each shown with the settings_menu_item
 * layout. Each holder receives the OnMenuSettingListener given to the constructor and reports
 * clicks to it by position.
 */
package br.com.welronor.agendatellme.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.holders.MenuSettingHolder;

import java.util.ArrayList;

public class MenuSettingAdapter extends RecyclerView.Adapter<MenuSettingHolder> {
    private final ArrayList<MenuItem> menuItems;
    private OnMenuSettingListener onMenuSettingListener;

    public MenuSettingAdapter(OnMenuSettingListener onMenuSettingListener) {
        this.onMenuSettingListener = onMenuSettingListener;

        this.menuItems = new ArrayList<>();
    }

    @NonNull
    @Override
    public MenuSettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_menu_item, parent, false);
        return new MenuSettingHolder(itemView, onMenuSettingListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuSettingHolder holder, int position) {
        String text = menuItems.get(position).text;
        // Only the text is bound; the id stored by add is not read anywhere in this adapter.
        holder.getTextView_menu().setText(text);
    }

    @Override
    public int getItemCount() {
        return menuItems != null ? menuItems.size() : 0;
    }

    public interface OnMenuSettingListener {
        /**
         * Receives the row position, which matches the order in which rows were added, since add
         * only appends.
         */
        void onMenuSettingClick(int position);
    }

    public void add(int id, String text) {
        MenuItem mi  = new MenuItem();
        mi.id = id;
        mi.text = text;
        menuItems.add(mi);
        // Each add redraws the whole list, so adding n items one by one triggers n full refreshes.
        notifyDataSetChanged();
    }

    public class MenuItem {
        public int id;
        public String text;
    }
}
