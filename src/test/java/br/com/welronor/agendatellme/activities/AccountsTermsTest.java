/*
 * Robolectric tests of the terms screen that follows a sign-in. termsScreen signs a user in
 * through the main screen, then builds the terms activity from the intent that sign-in started.
 * One test checks that the continue button appears only once both switches are on, and that
 * tapping it records acceptance both in local preferences and on the backend user record. The
 * other test checks that refusing returns to the sign-in screen with the stored user name cleared.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserPreferenceStorage;

public class AccountsTermsTest extends AccountsScreens {

    private TermsActivity termsScreen() {
        // The main screen is built only so that it starts the terms screen; started then picks up
        // that intent, so the terms activity is built from the intent the app itself sent.
        Robolectric.buildActivity(MainActivity.class, signIn("bruno", "bruno123")).setup();
        return Robolectric.buildActivity(TermsActivity.class, started(TermsActivity.class)).setup().get();
    }

    @Test
    public void termsNeedBothSwitchesToReachTheMenu() {
        TermsActivity terms = termsScreen();
        View proceed = terms.findViewById(R.id.btn_continue_enabled);

        ((CompoundButton) terms.findViewById(R.id.terms_of_use_switch)).setChecked(true);
        // With one switch on, the button must stay hidden; it becomes visible only after the
        // second switch is also on.
        assertEquals(View.INVISIBLE, proceed.getVisibility());
        ((CompoundButton) terms.findViewById(R.id.privacy_switch)).setChecked(true);
        assertEquals(View.VISIBLE, proceed.getVisibility());
        proceed.performClick();

        started(MainActivity.class);
        assertTrue(new UserPreferenceStorage(app).areTermsAccepted());
        assertTrue(Backend.find("users", "UserName", "bruno").get("TermsAccepted").getAsBoolean());
    }

    @Test
    public void refusingTheTermsSignsOut() {
        termsScreen().findViewById(R.id.btn_refuse).performClick();

        started(LoginActivity.class);
        assertEquals("", new UserCredentialsStorage(app).getUserCredentials().getUserName());
    }
}
