/*
 * Saves one account's name and type in the "GoogleAccount" preferences file and rebuilds a
 * GoogleAccount from them; a later save overwrites the earlier one.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.welronor.agendatellme.entities.GoogleAccount;

public class GoogleAccountStorage extends SharedPreferencesManager {

  //---------------------------|
  //        VARIABLES          |
  //---------------------------|
  private static final String GOOGLE_ACCOUNT = "GoogleAccount";
  private static final String NAME_LABEL = "Name";
  private static final String TYPE_LABEL = "Type";

  //---------------------------|
  //      CONSTRUCTOR          |
  //---------------------------|
  public GoogleAccountStorage(Context mContext) {
    super(mContext);
  }


  @Override
  protected String getPreferencesLabel() {
    return GOOGLE_ACCOUNT;
  }

  public void saveGoogleAccount(String name, String type){
    getPreferences().edit()
        .putString(NAME_LABEL, name)
        .putString(TYPE_LABEL, type)
        .apply();
  }

  public GoogleAccount getGoogleAccount(){

    SharedPreferences pref = getPreferences();

    String name = pref.getString(NAME_LABEL, "");
    String type = pref.getString(TYPE_LABEL, "");

    // An empty or missing name means no account, so callers get null even if a type was stored,
    // and an account saved with an empty name also reads back as null.
    if (name.equals(""))
      return null;
    else
      return new GoogleAccount(name, type);
  }
}
