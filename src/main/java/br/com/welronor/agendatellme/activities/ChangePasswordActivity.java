/*
 * A form that changes the signed-in user's password using the API client, storages and progress
 * helpers inherited from ApiActivity. A button click clears old errors and runs local validation,
 * then PUTs the three fields to "Password". On success, the saved login for the current user and
 * school is removed, the user is logged out with a success message and the screen closes. On
 * failure, server modelState keys are mapped back onto the matching input fields, and the screen
 * stays open. onFinish dismisses progress after every request.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.SoftKeyboardHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParseException;

import java.net.ConnectException;

public class ChangePasswordActivity extends ApiActivity  {

	private TextInputLayout passwordLayout;
	private TextInputEditText passwordField;
	private TextInputLayout newPasswordLayout;
	private TextInputEditText newPasswordField;
	private TextInputLayout confirmNewPasswordLayout;
	private TextInputEditText confirmNewPasswordField;
	private View buttonChangePassoword;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_password;
	}
	
	@Override
	protected int getBottomViewId() {
		return R.id.change_password_button;
	}
	
	/**
	 * Left empty, so the title is not changed.
	 */
	@Override
	protected void changeTitle() {
	}
	
	@Override
	protected boolean getSupportHomeAsUp() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		passwordLayout = findViewById(R.id.password_field_layout);
		passwordField = findViewById(R.id.password_field);
		newPasswordLayout = findViewById(R.id.new_password_field_layout);
		newPasswordField = findViewById(R.id.new_password_field);
		confirmNewPasswordLayout = findViewById(R.id.confirm_new_password_field_layout);
		confirmNewPasswordField = findViewById(R.id.confirm_new_password_field);

		buttonChangePassoword = findViewById(R.id.change_password_button);
		buttonChangePassoword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atemptChangePassword();
			}
		});
		setupSystemBarInsets();
	}

	protected void atemptChangePassword() {
		// Errors from an earlier attempt are cleared first, so only this attempt's messages
		// remain.
		clearFormErrors();
		if(!formIsValid())
			return;
		
		mApi.put("Password", getFormParams(), new AsyncHttpResponseHandlerUnauthorized(getActivityContext()) {
			public void onStart() {
				// Progress is shown and the keyboard hidden before the request goes out.
				progressShow();
				SoftKeyboardHelper.hideSoftKeyboard(getActivityContext());
			};
			
			public void onSuccess(String content) {
				UserCredentials credentials = credentialsStorage.getUserCredentials();
				// The stored login for this user name and school is removed before logout.
				userLoginsStorage.removeUserLogin(credentials.getUserName(), credentials.getSchool());
				logout(getString(R.string.msg_success_changed_password));
				finish();
			};
			
			public void onFailure(int statusCode, String content, Throwable error) {
				// A connection failure shows only a snackbar and leaves the field errors
				// untouched.
				if(error instanceof ConnectException) {
					Snackbar.make(buttonChangePassoword.getRootView(), R.string.error_internet, Snackbar.LENGTH_LONG).show();
					return;
				}

				// An empty body is treated as a wrong current password. A body that is not JSON,
				// or has no modelState, shows no message at all.
				if (!TextUtils.isEmpty(content)) {
					ErrorModel err = null;
					try{
						err = gson.fromJson(content, ErrorModel.class);
					}catch(JsonParseException e){}
					if(err == null || err.modelState == null)
						return;
					
					// Each key is mapped to a field, and its messages are joined with ",".
					// Example: "model.NewPassword" with ["too short","no digit"] sets "too
					// short,no digit" on the new-password layout. Keys with no dot land on the
					// current-password field, and unknown names are ignored. Focus ends on the
					// last field matched.
					for (String key : err.modelState.keySet()) {
						String field = getFieldName(key);
						String msg = TextUtils.join(",", err.modelState.get(key));
						
						if (field.equals("Password") || TextUtils.isEmpty(field)) {
							passwordLayout.setError(msg);
							passwordField.requestFocus();
						} else if (field.equals("NewPassword")) {
							newPasswordLayout.setError(msg);
							newPasswordField.requestFocus();
						} else if (field.equals("NewPasswordConfirm")) {
							confirmNewPasswordLayout.setError(msg);
							confirmNewPasswordField.requestFocus();
						}
					}
				}else {
					passwordLayout.setError(getString(R.string.wrong_password));
				}
			};
			
			// Keys have the form "prefix.Field"; returns the part after the dot
			String getFieldName(String key) {
				// TextUtils.split takes a regex, hence the escaped dot. Example: "a.b.c" gives
				// "b", and "a" gives "".
				String[] split = TextUtils.split(key, "\\.");
				if (split.length > 1) {
					return split[1];
				}
				return "";
			}
			
			public void onFinish() {
				progressDismiss();
			};
		});
	}
	
	private boolean formIsValid() {
		// The checks run from the bottom field up, so the last requestFocus lands on the topmost
		// invalid field. A later setError on the same layout replaces an earlier one. Example: an
		// empty new password with a filled confirmation first gets the mismatch message, which the
		// required-field message then replaces.
		boolean valid = true;
		
		if(!TextUtils.equals(getNewPassword(), getNewPasswordConfirm())) {
			newPasswordLayout.setError(getNotMatchMessage());
			newPasswordField.requestFocus();
			// valid &= false always yields false, and once false it stays false.
			valid &= false;
		}

		if(TextUtils.isEmpty(getNewPasswordConfirm())) {
			confirmNewPasswordLayout.setError(getRequiredFieldMessage());
			confirmNewPasswordField.requestFocus();
			valid &= false;
		}
		
		if(TextUtils.isEmpty(getNewPassword())) {
			newPasswordLayout.setError(getRequiredFieldMessage());
			newPasswordField.requestFocus();
			valid &= false;
		}

		if(TextUtils.isEmpty(getPassword())) {
			passwordLayout.setError(getRequiredFieldMessage());
			passwordField.requestFocus();
			valid &= false;
		}
		
		return valid;
	}
	
	private CharSequence getNotMatchMessage() {
		return getString(R.string.error_field_not_match);
	}

	protected String getRequiredFieldMessage() {
		return getString(R.string.error_field_required);
	}
	
	protected String getNewPasswordConfirm() {
		return confirmNewPasswordField.getText().toString();
	}

	protected String getNewPassword() {
		return newPasswordField.getText().toString();
	}

	protected String getPassword() {
		return passwordField.getText().toString();
	}

	protected void clearFormErrors() {
		passwordLayout.setError(null);
		newPasswordLayout.setError(null);
		confirmNewPasswordLayout.setError(null);
	}

	protected HttpRequestParams getFormParams() {
		HttpRequestParams params = new HttpRequestParams();
		// These names match the server keys that the failure handler maps back to fields.
		params.put("Password", getPassword());
		params.put("NewPassword", getNewPassword());
		params.put("NewPasswordConfirm", getNewPasswordConfirm());
		
		return params;
	}
}
