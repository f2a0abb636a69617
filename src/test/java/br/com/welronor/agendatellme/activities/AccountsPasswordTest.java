package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;

public class AccountsPasswordTest extends AccountsScreens {

    /**
     * Opens the reset screen the way a user does, through the sign-in screen's forgot-password
     * link, and builds it from the intent the app started. It returns right after the tap, before
     * the call has answered, so callers wait on the message fields.
     */
    private ResetPasswordActivity resetFor(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password).performClick();
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, started(ResetPasswordActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.email_field)).setText(email);
        screen.findViewById(R.id.reset_password_button).performClick();
        return screen;
    }

    @Test
    public void resetSendsTheEmailOrShowsTheError() throws Exception {
        TextView sent = resetFor("ana@familia.example").findViewById(R.id.txt_reset_password_msg_success);
        waitFor(() -> sent.getText().length() > 0);
        assertTrue(sent.getText().toString().contains("ana@familia.example"));
        // Exactly one reset is expected because Backend.reset emptied the passwordResets list
        // before this test.
        assertEquals(1, Backend.list("passwordResets").size());

        // For an address the backend does not know, the screen shows the server's message word for
        // word.
        TextView error = resetFor("ninguem@familia.example").findViewById(R.id.txt_reset_password_msg_error);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("E-mail não cadastrado.", error.getText().toString());

        // From here on every call gets a 502 with an HTML body, which the screen reports as the
        // generic internet error rather than as the page text; restoreSettings stops the proxy
        // after the test.
        proxyAnswering(502, "<html><body><h1>502 Bad Gateway</h1></body></html>");
        TextView failed = resetFor("ana@familia.example").findViewById(R.id.txt_reset_password_msg_error);
        waitFor(() -> failed.getText().length() > 0);
        assertEquals(app.getString(R.string.error_internet), failed.getText().toString());
    }

    /**
     * Each attempt builds a new form from the same intent, so earlier attempts leave no state in
     * the fields.
     */
    private ChangePasswordActivity change(Intent screen, String password, String newPassword, String confirm) {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, screen).setup().get();
        ((TextView) change.findViewById(R.id.password_field)).setText(password);
        ((TextView) change.findViewById(R.id.new_password_field)).setText(newPassword);
        ((TextView) change.findViewById(R.id.confirm_new_password_field)).setText(confirm);
        change.findViewById(R.id.change_password_button).performClick();
        return change;
    }

    /**
     * Gives null while the layout shows no error, which is what the wait on the wrong password
     * relies on.
     */
    private static CharSequence error(ChangePasswordActivity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    @Test
    public void changePasswordChecksTheFieldsThenSignsOut() {
        signIn("ana", "ana123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView menu = settings.findViewById(R.id.recyclerview_item_menu);
        // The first row of the settings menu opens the change form; signing in first gives the
        // form a user to act for.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent screen = started(ChangePasswordActivity.class);

        ChangePasswordActivity mismatch = change(screen, "ana123", "nova123", "nova124");
        // This is asserted without waiting, because the mismatch is caught at the tap and no call
        // is made.
        assertEquals(mismatch.getString(R.string.error_field_not_match), error(mismatch, R.id.new_password_field_layout));

        ChangePasswordActivity wrong = change(screen, "errada", "nova123", "nova123");
        waitFor(() -> error(wrong, R.id.password_field_layout) != null);
        assertEquals("Senha atual incorreta.", error(wrong, R.id.password_field_layout));
        assertFalse("the form stays open to show the error", wrong.isFinishing());
        assertFalse("the keyboard is hidden while sending", shadowOf(wrong.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        // On success the app starts the sign-in screen with the success message as an extra, the
        // backend holds the new password, and no saved login is left.
        ChangePasswordActivity right = change(screen, "ana123", "nova123", "nova123");
        Intent login = started(LoginActivity.class);
        assertEquals(right.getString(R.string.msg_success_changed_password), login.getStringExtra("message"));
        assertEquals("nova123", Backend.find("users", "UserName", "ana").get("Password").getAsString());
        assertTrue(new UserLoginsStorage(app).getListUserLogins().isEmpty());
    }
}
