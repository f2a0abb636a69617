/*
 * Asks the server to reset a user's password by email, on a fullscreen screen. onCreate binds the
 * views and wires the button to resetPassword, which clears old messages and errors, validates the
 * email field, then posts the email to the ResetPassword endpoint. The reply text or an error
 * message is shown in one of two status lines. Back navigation always restarts the login screen in
 * a fresh task.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.SoftKeyboardHelper;
import br.com.welronor.agendatellme.util.ThemeHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParseException;

import java.util.Objects;

public class ResetPasswordActivity extends ApiActivity {

    private View resetView;
    private TextInputLayout emailLayout;
    private TextInputEditText emailField;
    private TextView statusMsgSuccess;
    private TextView statusMsgError;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.main_view;
    }

    @Override
    protected void setAppTheme() {
        // Replaces the theme that ApiActivity would apply with the fullscreen one from
        // ThemeHelper.
        setTheme(ThemeHelper.getFullscreenTheme(this));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emailLayout = findViewById(R.id.email_layout);
        emailField = findViewById(R.id.email_field);
        statusMsgSuccess = findViewById(R.id.txt_reset_password_msg_success);
        statusMsgError = findViewById(R.id.txt_reset_password_msg_error);
        resetView = findViewById(R.id.reset_password_view);
        View sendResetPasswordButton = findViewById(R.id.reset_password_button);

        sendResetPasswordButton.setOnClickListener(new ResetPasswordClickListener());
        setupSystemBarInsets();
    }

    private void resetPassword() {
        // Clears both status lines and the field error, so only the outcome of this attempt shows.
        statusMsgSuccess.setText("");
        statusMsgError.setText("");
        emailLayout.setError(null);

        if (!formIsValid())
            return;

        HttpRequestParams params = new HttpRequestParams();
        // formIsValid has already rejected null or empty text, so requireNonNull does not throw
        // here.
        params.put("Email", Objects.requireNonNull(emailField.getText()).toString());

        mApi.post("ResetPassword", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Hides the keyboard so the status text below the field stays visible.
                SoftKeyboardHelper.hideSoftKeyboard(resetView, ResetPasswordActivity.this);
                progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                emailField.setText("");
                // The success body is a JSON string that holds the message to display.
                String response = gson.fromJson(content, String.class);
                statusMsgSuccess.setText(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                emailField.setText("");
                // Falls back to the generic internet error when the body is not valid JSON, parses
                // to null, or has no default message.
                ErrorModel errorModel = null;
                try {
                    errorModel = gson.fromJson(content, ErrorModel.class);
                } catch (JsonParseException e) {}
                if (errorModel == null)
                    statusMsgError.setText(R.string.error_internet);
                else {
                    String msgError = errorModel.getFirstDefaultMessageOrNull();

                    if (TextUtils.isEmpty(msgError))
                        statusMsgError.setText(R.string.error_internet);
                    else
                        statusMsgError.setText(msgError);
                }
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });
    }

    public boolean formIsValid() {
        boolean isValid = true;

        if (emailField.getText() == null || TextUtils.isEmpty(emailField.getText().toString())) {
            emailLayout.setError(getString(R.string.error_field_required));
            emailField.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
        // Clears the whole task, so the login screen becomes its only activity instead of
        // returning to whatever screen was below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Empty on purpose: this screen sets no title of its own.
     */
    @Override
    protected void changeTitle() {

    }

    private final class ResetPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            resetPassword();
        }
    }
}
