/*
 * Stores the tutorial-done and terms-accepted flags, both false until set. They live in the
 * "Credentials" preferences file shared with UserCredentialsStorage, so key names must not collide
 * with that class, and clear on either removes both sets of keys.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.welronor.agendatellme.entities.UserPreferences;

public class UserPreferenceStorage extends SharedPreferencesManager {

    private static final String CREDENTIALS_PREFERENCES_LABEL = "Credentials";
    private static final String DONE_TUTORIAL = "DoneTutorial";

    private static final String TERMS_ACCEPTED = "TermsAccepted";

    public UserPreferenceStorage(Context mContext){
        super(mContext);
    }

    @Override
    protected String getPreferencesLabel(){
        return CREDENTIALS_PREFERENCES_LABEL;
    }


    /**
     * value must not be null: putBoolean takes a primitive, so unboxing null throws
     * NullPointerException.
     */
    public void completeTutorial(Boolean value){
        getPreferences().edit().putBoolean(DONE_TUTORIAL, value).apply();
    }

    public UserPreferences getUserPreferences(){

        SharedPreferences pref = getPreferences();

        Boolean doneTutorial = pref.getBoolean(DONE_TUTORIAL, false);

        // Only the tutorial flag goes into UserPreferences; terms acceptance is read through
        // areTermsAccepted.
        return new UserPreferences(doneTutorial);
    }

    public boolean areTermsAccepted(){
        return getPreferences().getBoolean(TERMS_ACCEPTED, false);
    }

    public void acceptTerms(boolean accepted){
        getPreferences().edit().putBoolean(TERMS_ACCEPTED, accepted).apply();
    }
}
