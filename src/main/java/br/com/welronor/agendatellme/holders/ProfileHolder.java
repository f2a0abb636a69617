/*
 * Holds one profile row's views (user name, school name, school logo and active-check icon) and
 * exposes them through getters, so the adapter does the binding. Taps anywhere on the row go to
 * the OnProfileListener given at construction, as the position read at tap time.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ProfileAdapter;

public class ProfileHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
    private final TextView textView_user_name;
    private final TextView textView_school_name;
    private final ImageView imageview_check;
    private final ImageView imageview_school_logo;
    private final ProfileAdapter.OnProfileListener onProfileListener;

    public ProfileHolder(View view, ProfileAdapter.OnProfileListener onProfileListener) {
        super(view);
        this.onProfileListener = onProfileListener;
        // Registered before the views are looked up; the listener field is already set, so a click
        // always finds it assigned.
        view.setOnClickListener(this);

        imageview_school_logo = view.findViewById(R.id.image_profile);
        textView_user_name = view.findViewById(R.id.text_view_profile_name);
        textView_school_name = view.findViewById(R.id.text_view_school_name);
        imageview_check = view.findViewById(R.id.icon_profile_active);
    }

    public TextView getTextView_user_name() {
        return textView_user_name;
    }

    public TextView getTextView_school_name() {
        return textView_school_name;
    }

    public ImageView getImageview_school_logo() {
        return imageview_school_logo;
    }

    public ImageView getImageview_check() {
        return imageview_check;
    }

    @Override
    public void onClick(View view) {
        // Only the position is passed, so the listener must map it to its own data. The listener
        // must not be null, because it is called directly.
        onProfileListener.onProfileClick(getAdapterPosition());
    }
}
