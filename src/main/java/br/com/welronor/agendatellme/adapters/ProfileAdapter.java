/*
 * Shows saved logins as rows with a school logo, user name and school name, and marks with a check
 * the row whose user name and school both match the credentials passed in. Taps are handled by the
 * holder, which receives the OnProfileListener given to the constructor. The constructor keeps the
 * list it is given rather than a copy, so later changes to that list show only after a notify
 * call.
 */
package br.com.welronor.agendatellme.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.entities.UserLogin;
import br.com.welronor.agendatellme.holders.ProfileHolder;
import br.com.welronor.agendatellme.util.GlideApp;

import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileHolder> {

    private ArrayList<UserLogin> listUserLogin;
    private OnProfileListener onProfileListener;
    private UserCredentials userCredentials;

    public ProfileAdapter(ArrayList<UserLogin> listUserLogin, OnProfileListener onProfileListener, UserCredentials userCredentials){
        this.listUserLogin = listUserLogin;
        this.onProfileListener = onProfileListener;
        this.userCredentials = userCredentials;
    }

    @NonNull
    @Override
    public ProfileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item,parent, false);
        return new ProfileHolder(itemView, onProfileListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileHolder holder, int position) {
        UserLogin currentItem = listUserLogin.get(position);

        // Glide loads the logo asynchronously from its URL into the holder's image view.
        GlideApp.with(holder.itemView.getContext()).load(currentItem.getSchoolLogoUrl()).into(holder.getImageview_school_logo());
        holder.getTextView_user_name().setText(currentItem.getUserCredentials().getUserName());
        holder.getTextView_school_name().setText(currentItem.getSchoolFullName());

        String userName = currentItem.getUserCredentials().getUserName();
        String school = currentItem.getUserCredentials().getSchool();

        // A match requires both user name and school to be equal. The check view is set on every
        // bind, so a recycled holder shows it for the current profile again.
        if(!userName.equals(userCredentials.getUserName()) || !school.equals(userCredentials.getSchool())){
            holder.getImageview_check().setVisibility(View.GONE);
        } else {
            holder.getImageview_check().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return (listUserLogin != null) ? listUserLogin.size() : 0;
    }

    /**
     * Called with the position of the tapped row, through the holder that receives it in
     * onCreateViewHolder.
     */
    public interface OnProfileListener {
        void onProfileClick(int position);
    }
}
