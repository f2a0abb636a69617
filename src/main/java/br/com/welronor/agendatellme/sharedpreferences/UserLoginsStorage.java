/*
 * Keeps a list of saved logins, each identified by user name plus school, as one Gson JSON string
 * under a single key of the "Logins" preferences file. Each change reads the whole list, edits it
 * in memory and writes the whole list back. saveUserLogin first calls removeUserLogin to drop an
 * entry for the same user and school, then appends the new one. A repeated login therefore
 * replaces its old entry and moves it to the end of the list.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;

import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.entities.UserLogin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class UserLoginsStorage extends SharedPreferencesManager {
    private static final String LOGINS_PREFERENCES_LABEL = "Logins";
    private static final String LOGINS_KEY_LABEL = "ListUserLogins";

    private Gson gson = new Gson();

    public UserLoginsStorage(Context mContext) { super(mContext); }

    @Override
    protected String getPreferencesLabel() { return LOGINS_PREFERENCES_LABEL; }

    private void saveListUserLogins(List<UserLogin> userLogins){

        String json = gson.toJson(userLogins);

        getPreferences().edit().putString(LOGINS_KEY_LABEL, json).apply();
    }

    public ArrayList<UserLogin> getListUserLogins(){
        // The null default tells an unsaved list apart from a saved one; both an unsaved list and
        // a saved empty one give an empty list.
        String vsUserLogins = getPreferences().getString(LOGINS_KEY_LABEL, null);//null if nothing was saved

        if (vsUserLogins != null)
        {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds UserLogin objects instead of generic maps.
            Type type = new TypeToken<ArrayList<UserLogin>>(){}.getType();

            return gson.fromJson(vsUserLogins, type);
        }
        else
            return new ArrayList<>();
    }

    public void saveUserLogin(UserCredentials userCredentials, String schoolFullName, String schoolLogoUrl, int schoolColor, boolean schoolLogoLoaded, URI uri, HttpCookie cookie) {
        UserLogin userLogin = new UserLogin(userCredentials, schoolFullName, schoolLogoUrl, schoolColor, schoolLogoLoaded, uri, cookie);
        ArrayList<UserLogin> lstUserLogins;
        //if already have a login with the current school and user then just change it
        lstUserLogins = removeUserLogin(userCredentials.getUserName(), userCredentials.getSchool());

        lstUserLogins.add(userLogin);

        saveListUserLogins(lstUserLogins);
    }
    //a login needs a login and school to be identifyed, the same user could log
    //multiple time in the same account.
    public UserLogin getUserLogin(String user, String school) {
        List<UserLogin> userLogins = getListUserLogins();
        String userLogin;
        String schoolLogin;
        for(UserLogin userElement : userLogins){
            userLogin = userElement.getUserCredentials().getUserName();
            schoolLogin = userElement.getUserCredentials().getSchool();
            // Returns the first entry whose user name and school both match, or null when none
            // does.
            if(userLogin.equals(user) && schoolLogin.equals(school)){
                return userElement;
            }
        }
        return null;
    }

    //a login needs a login and school to be identifyed, the same user could log
    //multiple time in the same account.
    public ArrayList<UserLogin> removeUserLogin(String user, String school) {
        ArrayList<UserLogin> lstUserLogins;
        String userLogin;
        String schoolLogin;

        lstUserLogins = getListUserLogins();

        for (int i = 0; i < lstUserLogins.size(); i++) {
            userLogin = lstUserLogins.get(i).getUserCredentials().getUserName();
            schoolLogin = lstUserLogins.get(i).getUserCredentials().getSchool();
            if (userLogin.equals(user) && schoolLogin.equals(school))
                lstUserLogins.remove(i);
        }

        // The list is returned after saving so saveUserLogin can append to it.
        saveListUserLogins(lstUserLogins);
        return lstUserLogins;
    }
}
