/*
 * Robolectric tests of the sign-in screen. Each test drives LoginActivity through the Start
 * helpers with a user name and password. It then checks the password layout's error, the alert
 * icon, any dialog, and which activity comes next. Two things decide whether a launch ends on the
 * sign-in screen or the menu, and whether a later guarded call sends the app back to sign in: the
 * credentials kept by UserCredentialsStorage, and the installation value on the user's Backend
 * record.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;
import br.com.welronor.agendatellme.util.Installation;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
        // Resetting right after starting means a password or installation changed by an earlier
        // test does not leak into this one, since several tests edit the user's record.
        Backend.reset();
    }

    @Test
    public void launcherWithoutStoredLoginShowsSignIn() throws Exception {
        // The launch intent comes from the package manager, so this follows whatever the manifest
        // declares as the entry point; with no credentials stored, it must land on LoginActivity.
        Activity screen = Start.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(screen instanceof LoginActivity);
        assertTrue(screen.findViewById(R.id.user_field).isShown());
        assertTrue(screen.findViewById(R.id.sign_in_button).isShown());
    }

    @Test
    public void wrongPasswordShowsErrorAndGoodOneOpensMenu() throws Exception {
        Activity login = Start.launch(new Intent(app, LoginActivity.class));
        // This password differs from the one that succeeds further down, so authentication fails.
        Start.signIn(login, "ana", "ana12");

        // A rejected password puts error_authentication on the password layout and shows the alert
        // icon. It starts no activity, which the null from nextStarted confirms.
        assertEquals(app.getString(R.string.error_authentication), ((TextInputLayout) login.findViewById(R.id.password_field_layout)).getError());
        assertTrue(login.findViewById(R.id.alert_icon).isShown());
        assertNull(Start.nextStarted());

        Start.signIn(login, "ana", "ana123");
        Activity main = Start.follow(null);

        // The successful sign-in on the same screen must lead to MainActivity, whose menu items
        // this reads through the helper in MainActivityTest.
        assertTrue(main instanceof MainActivity);
        assertTrue(MainActivityTest.items(main).containsKey("Avisos do professor"));
        // The password that worked is the one UserCredentialsStorage now holds, and later
        // automatic sign-ins go by it.
        assertEquals("ana123", new UserCredentialsStorage(app).getUserCredentials().getPassword());
    }

    @Test
    public void signInHeldByAnotherDeviceAsksThenForcesIt() throws Exception {
        // Giving the user's record a different installation value makes the account look held by
        // another device, so a plain sign-in must ask before taking it over.
        Backend.find("users", "UserName", "ana").addProperty("Installation", "another-phone");
        Activity login = Start.launch(new Intent(app, LoginActivity.class));
        Start.signIn(login, "ana", "ana123");

        AlertDialog dialog = (AlertDialog) Start.dialog(login);
        assertEquals(app.getString(R.string.message_login_new_device_alert), shadowOf(dialog).getMessage());
        // While the dialog waits for an answer, nothing has been started.
        assertNull(Start.nextStarted());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the forced sign-in that the positive button triggers finish before the
        // checks.
        Start.settle();

        assertTrue(Start.follow(null) instanceof MainActivity);
        // After forcing, the record's installation equals this device's Installation.id, replacing
        // the other device's value.
        assertEquals(Installation.id(app), Backend.find("users", "UserName", "ana").get("Installation").getAsString());
    }

    @Test
    public void unreachableServerShowsInternetErrorButNotOnAutomaticSignIn() throws Exception {
        Properties api = AssetsFileReader.getApiProperties(app);
        String url = api.getProperty("apiUrl");
        // Loopback port 1 refuses connections, so every call the app makes with this URL fails at
        // the network level rather than with an HTTP answer.
        api.setProperty("apiUrl", "http://127.0.0.1:1");
        try {
            Activity login = Start.launch(new Intent(app, LoginActivity.class));
            Start.signIn(login, "ana", "ana123");
            assertEquals(app.getString(R.string.error_internet), ((TextInputLayout) login.findViewById(R.id.password_field_layout)).getError());
            // A network failure shows error_internet but, unlike wrong credentials, keeps the
            // alert icon hidden.
            assertFalse(login.findViewById(R.id.alert_icon).isShown());

            // With credentials stored, a freshly launched LoginActivity tries to sign in by
            // itself; that attempt fails against the dead address, yet must leave no error on the
            // field.
            new UserCredentialsStorage(app).saveUserCredentials("ana", "ana123", "maplebearchacaraklabin", null, null);
            login = Start.launch(new Intent(app, LoginActivity.class));
            assertNull(((TextInputLayout) login.findViewById(R.id.password_field_layout)).getError());
        } finally {
            // The change was made on the Properties object itself, so the URL is put back even
            // when an assertion fails; otherwise later tests would keep calling the dead address.
            api.setProperty("apiUrl", url);
        }
    }

    @Test
    public void guardedCallAnsweredUnauthorizedGoesBackToSignIn() throws Exception {
        Start.signIn("ana", "ana123");
        Backend.reset();
        // The stored password no longer matches the one on Backend, so the next authenticated call
        // is answered unauthorized.
        Backend.find("users", "UserName", "ana").addProperty("Password", "changed");

        // Opening the menu makes such a call, and the app is expected to end on LoginActivity
        // instead.
        Activity screen = Start.follow(new Intent(app, MainActivity.class));

        assertTrue(screen instanceof LoginActivity);
        // No error on the field shows the sign-in screen did not retry on its own with the stored,
        // now wrong, password.
        assertNull("no sign-in with the stored password", ((TextInputLayout) screen.findViewById(R.id.password_field_layout)).getError());
    }

    @Test
    public void accountTakenByAnotherDeviceSignsThisOneOut() throws Exception {
        Start.signIn("ana", "ana123");
        // Another device takes the account after this one has signed in, so the menu's next
        // authenticated call finds the account no longer tied to this installation.
        Backend.find("users", "UserName", "ana").addProperty("Installation", "another-phone");

        Activity screen = Start.follow(new Intent(app, MainActivity.class));

        assertTrue(screen instanceof LoginActivity);
        assertEquals(app.getString(R.string.message_login_new_device_auth), shadowOf((AlertDialog) Start.dialog(screen)).getMessage());
        // isValid being false means the stored password was cleared, so the app will not sign in
        // again by itself.
        assertFalse("password dropped", new UserCredentialsStorage(app).getUserCredentials().isValid());
    }
}
