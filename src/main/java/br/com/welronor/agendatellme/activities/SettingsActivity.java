/*
 * Settings screen that lists the saved profiles and a menu for password change, policy, terms and
 * logout, and lets the user switch or remove profiles. On create it loads the saved profiles,
 * saves the current credentials as a profile when none exist, moves the active profile to the top,
 * and binds both lists. Picking another profile writes its credentials and school data to storage,
 * points the API at its school, and restarts MainActivity in a fresh task. Logout removes the
 * active profile, then either logs out fully or switches to the first remaining one.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MenuSettingAdapter;
import br.com.welronor.agendatellme.adapters.ProfileAdapter;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.entities.UserLogin;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.util.ConfigHelper;
import br.com.welronor.agendatellme.util.DialogBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks from both adapters: menu rows arrive as positions in onMenuSettingClick, and
 * profile rows arrive as indexes into profiles in onProfileClick.
 */
public class SettingsActivity extends ApiActivity implements ProfileAdapter.OnProfileListener, MenuSettingAdapter.OnMenuSettingListener {
    /**
     * Key looked up in resourceStorage for a configurable title; the string resource is the
     * fallback when the key has no value.
     */
    public static final String RESOURCE_TITLE = "settings_title";
    private ConfigHelper configHelper;
    /**
     * Profiles shown in the list, with the active profile first after onCreate; ProfileAdapter
     * receives this same list, and onProfileClick indexes into it, so both see one order.
     */
    private ArrayList<UserLogin> profiles;
    private ContainerStorage containerStorage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.setting_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getApplicationContext();
        // Must exist before the empty-profile branch below reads the school URL and color from it.
        containerStorage = new ContainerStorage(context);
        configHelper = new ConfigHelper(this.getActivityContext());
        RecyclerView recyclerView = findViewById(R.id.recyclerview_item_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View addProfileButton = findViewById(R.id.layout_button_add_profile);
        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this.getActivityContext(), LoginActivity.class);
                intent.putExtra("setting", true);
                startActivity(intent);
            }
        });

        // Which menu rows appear depends on hasIntegrationLex, and the same flag decides how
        // onMenuSettingClick maps positions.
        MenuSettingAdapter menuAdapter = setMenuAdapter(configHelper, addProfileButton);
        recyclerView.setAdapter(menuAdapter);
        profiles = userLoginsStorage.getListUserLogins();

        // First visit with no stored profiles: the current credentials, school logo URL, color,
        // login base URL and cookies are saved as a profile, and the list is reloaded so it holds
        // that entry.
        if(profiles.isEmpty()){
            UserCredentials user = credentialsStorage.getUserCredentials();
            userLoginsStorage.saveUserLogin(user, user.getSchoolFullname(), containerStorage.get("SchoolUrl"),
                    containerStorage.getSchoolColorKey(),
                    false,
                    URI.create(mApi.getLoginBaseUrl()),
                    getCookies());

            profiles = userLoginsStorage.getListUserLogins();
        }

        // Must run after profiles is loaded, because getCurrentUserLogin searches that list.
        sortListUserCredentials();

        RecyclerView recyclerViewProfiles = findViewById(R.id.profiles_list_item);
        recyclerViewProfiles.setLayoutManager(new LinearLayoutManager(this));

        ProfileAdapter profileAdapter = new ProfileAdapter(profiles, this, credentialsStorage.getUserCredentials());
        recyclerViewProfiles.setAdapter(profileAdapter);

        // Without a login container, the divider, icon and label of the add-profile row are
        // hidden; its click listener stays attached.
        if(!configHelper.isLoginContainer){
            findViewById(R.id.view_profiles_divider1).setVisibility(View.GONE);
            findViewById(R.id.image_icon_add_profile).setVisibility(View.GONE);
            findViewById(R.id.textview_button_add_profile).setVisibility(View.GONE);
        }
        setupSystemBarInsets();
    }

    private MenuSettingAdapter setMenuAdapter(ConfigHelper configHelper, View view){
        MenuSettingAdapter menuAdapter = new MenuSettingAdapter(this);

        // With hasIntegrationLex the password row is left out, so the remaining three rows sit at
        // positions 0 to 2 instead of 1 to 3.
        if(!configHelper.hasIntegrationLex){
            menuAdapter.add(SettingsItens.ChangePassword, getString(R.string.password_change));
        }
        menuAdapter.add(SettingsItens.PrivacyPolicy, getString(R.string.privacy_policy));
        menuAdapter.add(SettingsItens.ServiceTerms, getString(R.string.terms_of_use));
        menuAdapter.add(SettingsItens.Logout, getString(R.string.logout));
        return menuAdapter;
    }

    private void sortListUserCredentials(){
        ArrayList<UserLogin> sortedProfiles = new ArrayList<>();
        // Builds a new list with the active profile first and the others in stored order; for
        // example, [A, B, C] with B active becomes [B, A, C].
        UserLogin user = getCurrentUserLogin();

        if(user != null) {
            sortedProfiles.add(user);
            profiles.remove(user);

            for (UserLogin profile : profiles) {
                sortedProfiles.add(profile);
            }
        }

        profiles = sortedProfiles;
    }

    /**
     * Returns the stored profile whose user name and school both equal the active credentials, or
     * null when none matches.
     */
    private UserLogin getCurrentUserLogin(){
        UserCredentials currentLogin = credentialsStorage.getUserCredentials();

        for(UserLogin profile: profiles){
            String login = profile.getUserCredentials().getUserName();
            String school = profile.getUserCredentials().getSchool();
            if(login.equals(currentLogin.getUserName()) && school.equals(currentLogin.getSchool())){
                return profile;
            }
        }
        return null;
    }

    /**
     * Position codes for the menu rows; they equal adapter positions only when the ChangePassword
     * row is added.
     */
    public class SettingsItens {
        static final int ChangePassword = 0;
        static final int PrivacyPolicy = 1;
        static final int ServiceTerms = 2;
        static final int  Logout = 3;
    }

    @Override
    public void onMenuSettingClick(int position) {
        // Positions depend on which rows setMenuAdapter added, so this branch must test the same
        // flag.
        if (!configHelper.hasIntegrationLex) {
            switch (position) {
                case SettingsItens.ChangePassword:
                    Intent intentChangePass = new Intent(this.getActivityContext(), ChangePasswordActivity.class);
                    startActivity(intentChangePass);
                    break;
                case SettingsItens.PrivacyPolicy:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-app.example/Site/Policy")));
                    break;
                case SettingsItens.ServiceTerms:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-app.example/Site/Terms")));
                    break;
                case SettingsItens.Logout:
                    showDialogLogout();
                    break;
            }
        } else {
            // Shifted positions with no password row: 0 is policy, 1 is terms and 2 is logout.
            switch (position) {
                case 0:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-app.example/Site/Policy")));
                    break;
                case 1:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-app.example/Site/Terms")));
                    break;
                case 2:
                    showDialogLogout();
                    break;
            }
        }
    }

    @Override
    public void onProfileClick(int position) {
        // Tapping the profile that is already active does nothing; any other profile is switched
        // to.
        UserLogin user = profiles.get(position);
        UserCredentials currentLogin = credentialsStorage.getUserCredentials();

        String login = user.getUserCredentials().getUserName();
        String school = user.getUserCredentials().getSchool();
        if(login.equals(currentLogin.getUserName()) && school.equals(currentLogin.getSchool()))return;

        changeProfile(user);
    }

    @Override
    protected boolean getSupportHomeAsUp() {
        return true;
    }



    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_settings);
        setTitle(resourceStorage.get(RESOURCE_TITLE, defaultTitle));
    }

    /**
     * Three credential paths. With hasIntegrationLex, the token is saved as an external login
     * tagged LEX. Otherwise, a profile with a non-empty external login is saved the same way under
     * its own tag. Otherwise, user name and password are saved and the profile's cookie is
     * restored for its URI.
     */
    private void changeProfile(UserLogin user) {
        if(configHelper.hasIntegrationLex){
            credentialsStorage.saveCredentialsLoginExternal(
                    user.getUserCredentials().getToken(),
                    user.getUserCredentials().getSchoolFullname(),
                    user.getUserCredentials().getSchool(),
                    user.getUserCredentials().getSchoolLocale(),
                    user.getUserCredentials().getUserName(),
                    "LEX");
        }else {
            if(!TextUtils.isEmpty(user.getUserCredentials().getLoginExternal())) {
                credentialsStorage.saveCredentialsLoginExternal(
                        user.getUserCredentials().getToken(),
                        user.getUserCredentials().getSchoolFullname(),
                        user.getUserCredentials().getSchool(),
                        user.getUserCredentials().getSchoolLocale(),
                        user.getUserCredentials().getUserName(),
                        user.getUserCredentials().getLoginExternal());

            }else{
                credentialsStorage.saveUserCredentials(user.getUserCredentials().getUserName(),
                        user.getUserCredentials().getPassword(),
                        user.getUserCredentials().getSchool(),
                        user.getUserCredentials().getSchoolLocale(),
                        user.getSchoolFullName());

                mApi.saveCookie(user.getUri(), user.getCookie());
            }
        }

        // Replaces the school data in container storage with the chosen profile's, and resets
        // SchoolUrlLoaded to false.
        containerStorage.put("SchoolUrlLoaded", false );
        containerStorage.put("SchoolUrl", user.getSchoolLogoUrl());
        containerStorage.put("SchoolName", user.getUserCredentials().getSchool());
        containerStorage.put("SchoolColor", user.getSchoolColor());

        // The API base URL is switched to the chosen school before MainActivity starts.
        mApi.setBaseUrlBySchool(user.getUserCredentials().getSchool());

        Intent intent = new Intent(this.getActivityContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the back stack, so no screen from the
        // previous profile can be returned to.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showDialogLogout() {
        DialogBuilder.showDialog(this, getString(R.string.title_logout), getString(R.string.title_logout_message),
                new PositiveLogoutClickListener(), new NegativeLogoutClickListener());
    }
    
    /**
     * Removes the active profile from storage. With none left it logs out fully; otherwise it
     * calls mApi.unregister and switches to the first remaining profile through changeProfile.
     */
    private final class PositiveLogoutClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            UserCredentials credentials = credentialsStorage.getUserCredentials();
            // This local list holds the profiles left after removal and shadows the activity's
            // profiles field.
            List<UserLogin> profiles = userLoginsStorage.removeUserLogin(credentials.getUserName(), credentials.getSchool());

            if(profiles.isEmpty()){
                logout();
            }else{
                mApi.unregister();
                UserLogin user = profiles.get(0);
                changeProfile(user);
            }
        }
    }

    private final class NegativeLogoutClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
