/*
 * Tests the profiles that the settings keep when the app runs as a container for several schools:
 * adding a second sign-in, switching between the two, logging each out, and the locale and colour
 * a school gives the screens. The settings screen is built again after each step, so its lists
 * show what is stored at that point.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.util.Installation;

/** On a tall screen, where the settings show every row. */
@Config(qualifiers = "h1000dp")
public class AccountsProfilesTest extends AccountsScreens {

    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Only rows that have been laid out have a holder, so this gives null for rows off screen; the
     * tall qualifier on the class keeps every row laid out.
     */
    private static RecyclerView.ViewHolder row(SettingsActivity screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position);
    }

    private static CharSequence profileName(SettingsActivity screen, int position) {
        return ((TextView) row(screen, R.id.profiles_list_item, position).itemView.findViewById(R.id.text_view_profile_name)).getText();
    }

    private String userName() {
        return new UserCredentialsStorage(app).getUserCredentials().getUserName();
    }

    /** Signs in as ana, then adds diego's profile, of another school, from the settings. */
    private void twoProfiles() {
        // In container mode sign-in takes the user's own school, so ana and diego end up on
        // different schools.
        config.setProperty("isContainer", "true");
        signIn("ana", "ana123");
        settings().findViewById(R.id.layout_button_add_profile).performClick();
        // The add-profile button opens another sign-in screen, and signing in there adds diego
        // next to ana instead of replacing her.
        signIn(started(LoginActivity.class), "diego", "diego123");
    }

    @Test
    public void addedProfileIsCurrentAndTheOtherCanBeSwitchedTo() {
        twoProfiles();
        SettingsActivity settings = settings();
        // The newest profile is listed first: diego at position 0, ana at position 1.
        assertEquals("diego", profileName(settings, 0).toString());
        assertEquals("ana", profileName(settings, 1).toString());

        // Tapping the other profile opens the main screen and moves the credentials, the stored
        // school and the base URL over to ana's school.
        row(settings, R.id.profiles_list_item, 1).itemView.performClick();

        started(MainActivity.class);
        assertEquals("ana", userName());
        assertEquals("maplebearchacaraklabin", new ContainerStorage(app).get(ContainerStorage.SCHOOL_NAME_KEY));
        assertTrue(settings().getBaseUrl().endsWith("/maplebearchacaraklabin/api/"));
    }

    private void logout() {
        // Row 3 of the menu is logout, which asks for confirmation in a dialog; the positive
        // button confirms.
        row(settings(), R.id.recyclerview_item_menu, 3).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logoutSwitchesToTheOtherProfileThenSignsOut() {
        twoProfiles();
        // Registers a push token for user 4 on this installation; the first logout is expected to
        // remove it over HTTP, hence the wait.
        JsonObject token = new JsonObject();
        token.addProperty("UserId", 4);
        token.addProperty("Installation", Installation.id(app));
        Backend.list("pushTokens").add(token);

        // With two profiles, logging out falls back to ana and leaves one saved login.
        logout();
        started(MainActivity.class);
        assertEquals("ana", userName());
        assertEquals(1, new UserLoginsStorage(app).getListUserLogins().size());
        waitFor(() -> Backend.list("pushTokens").isEmpty());

        // Logging out the last profile opens the sign-in screen and leaves an empty user name and
        // no saved logins.
        logout();
        started(LoginActivity.class);
        assertEquals("", userName());
        assertTrue(new UserLoginsStorage(app).getListUserLogins().isEmpty());
    }

    @Test
    public void screensTakeTheSchoolsLocaleAndColour() {
        config.setProperty("isContainer", "true");
        // Diego's school is expected to give the screens the en-US locale and the purple primary
        // colour.
        signIn("diego", "diego123");

        SettingsActivity settings = settings();
        assertEquals(new Locale("en", "US"), settings.getResources().getConfiguration().getLocales().get(0));
        TypedValue primary = new TypedValue();
        settings.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(settings.getColor(R.color.colorPrimaryPurple), primary.data);
    }
}
