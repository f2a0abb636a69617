/*
 * Collects a username and password to authenticate against one contract, and offers a password
 * reset for the email passed in. The positive button posts the typed credentials to the contract's
 * credentials endpoint; when the parsed response has credentialsValidated set, the host activity's
 * confirmEmail is called and the dialog closes, otherwise an error dialog is shown. The
 * forgot-password link opens a confirmation dialog whose accept action posts the stored email to
 * ResetPassword, and success then offers a way back to LoginActivity. The host activity must
 * implement DialogFragmentCommunication, the arguments must hold CONTRACT_ID and EMAIL, and
 * onCreateDialog must run before either request because it sets up every field they use.
 */
package br.com.welronor.agendatellme.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.LoginActivity;
import br.com.welronor.agendatellme.entities.Contract;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.entities.ErrorSchoolData;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.ApiHelper;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.DialogFragmentCommunication;
import br.com.welronor.agendatellme.util.StringHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ContractAuthenticationDialogFragment extends DialogFragment {
    private TextInputEditText loginField;
    private TextInputEditText passwordField;
    /**
     * The host activity, cast in onCreateDialog; it receives progress on and off calls and the
     * confirmEmail step once the credentials are accepted.
     */
    private DialogFragmentCommunication interfaceActivity;
    private Activity mActivity;

    private TellMeAPI mApi;
    private String email;
    /**
     * Holds the contract parsed from the most recent credentials response.
     */
    private Contract contract;
    private Gson gson;
    /**
     * The AlertDialog built in onCreateDialog; resetPassword uses it to disable and re-enable the
     * buttons while its request runs, so it is only valid after onCreateDialog.
     */
    private AlertDialog dialog;
    private ProgressBar progressBar;
    /**
     * Comes from the CONTRACT_ID argument and forms part of the credentials URL path.
     */
    private String contractId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mActivity = getActivity();
        // The cast throws ClassCastException if the hosting activity does not implement
        // DialogFragmentCommunication.
        interfaceActivity = (DialogFragmentCommunication) mActivity;
        Context context = mActivity.getApplicationContext();
        mApi = new TellMeAPI(context);
        gson = ApiHelper.createGsonInstance();

        LayoutInflater inflater = mActivity.getLayoutInflater();

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View dialogView = inflater.inflate(R.layout.contract_sign_authentication_dialog, null);
        loginField = dialogView.findViewById(R.id.user_authentication_field);
        passwordField = dialogView.findViewById(R.id.password_authentication_field);
        progressBar = dialogView.findViewById(R.id.progressbar);

        TextView forgotPassword = dialogView.findViewById(R.id.login_forgot_password);

        // getArguments must not be null; a missing key gives null, and a null EMAIL is handled by
        // the forgot-password link below.
        contractId = getArguments().getString("CONTRACT_ID");
        email = getArguments().getString("EMAIL");
        final DialogInterface.OnClickListener sendPasswordListener = (dialog, which) -> resetPassword();
        // This dismisses the fragment itself, so declining the reset also closes the
        // authentication dialog.
        final DialogInterface.OnClickListener returnListener = (dialog, which) -> dismiss();

        forgotPassword.setOnClickListener(view -> {
            if (email != null) {
                // Html.fromHtml turns the br tags into line breaks, and concatenation with +
                // converts it to plain text, so the email sits between blank lines between the two
                // messages.
                String msgReceivePwd = getString(R.string.receive_password_message)
                        + Html.fromHtml("<br/><br/>" + email + "<br/><br/>")
                        + getString(R.string.relogin_required);
                DialogBuilder.showDialog(
                        mActivity,
                        getString(R.string.reset_password_alert),
                        msgReceivePwd,
                        sendPasswordListener, returnListener);
            } else {
                // Without an email there is nothing to send a reset to, so only an error is shown
                // and no request is made.
                DialogBuilder.showErrorDialog(mActivity,
                        getString(R.string.title_login_new_device_alert),
                        getString(R.string.email_not_found));
            }
        });

        builder.setView(dialogView)
                .setPositiveButton(R.string.signature_confirm_login, (dialog, id) -> authenticateUser())
                .setNegativeButton(R.string.cancel, (dialog, id) -> ContractAuthenticationDialogFragment.this.dismiss());

        dialog = builder.create();

		return dialog;
	}

	/**
	 * Sends whatever the fields hold, with no local check; empty fields go out as empty strings
	 * and the server decides.
	 */
	private void authenticateUser() {
		HttpRequestParams params = new HttpRequestParams();

		params.put("Username", loginField.getText().toString());
		params.put("Password", passwordField.getText().toString());

		mApi.post("v2/contracts/" + contractId + "/credentials", params,
				new AsyncHttpResponseHandlerUnauthorized(mActivity) {
					@Override
					public void onStart(){
						interfaceActivity.setProgressBar(true);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String result) {
						TypeToken<Contract> typeToken = new TypeToken<Contract>() {};
						contract = gson.fromJson(result, typeToken.getType());

						// A successful response can still reject the credentials; only this flag
						// moves the flow on to email confirmation.
						if (contract.credentialsValidated) {
							interfaceActivity.confirmEmail();
							dismiss();
						} else {
							showError("Não foi possível realizar a autenticação");
						}

					}

					@Override
					public void onFailure(int statusCode, String result, Throwable throwable) {
						// A 400 body carries field errors in modelState. Every message from every
						// key is joined one per line, for example
						// {"Username":["a"],"Password":["b","c"]} becomes three lines. A body with
						// no messages, like a 500 with none, shows the generic connectivity message.
						if (statusCode == 400) {
							ErrorSchoolData errorSchoolData = null;
							try {
								// Uses a plain Gson rather than the shared instance; a body that
								// is not valid JSON is ignored and leaves the value null, which
								// falls back to the generic message.
								errorSchoolData = new Gson().fromJson(result, ErrorSchoolData.class);
							} catch (JsonParseException e) { }
							ArrayList<String> errors = new ArrayList<>();

							if (errorSchoolData != null && errorSchoolData.modelState != null) {
								for (Map.Entry<String, String[]> item : errorSchoolData.modelState.entrySet()) {
									Collections.addAll(errors, item.getValue());
								}
							}

							showError(errors.isEmpty() ? mActivity.getString(R.string.error_internet) : TextUtils.join(StringHelper.EOL, errors));

						} else if (statusCode == 500) {
							ErrorSchoolData errorSchoolData = null;
							try {
								errorSchoolData = new Gson().fromJson(result, ErrorSchoolData.class);
							} catch (JsonParseException e) { }

							showError(errorSchoolData != null && errorSchoolData.message != null ? errorSchoolData.message : mActivity.getString(R.string.error_internet));
						} else {
							showError(mActivity.getString(R.string.error_internet));
						}
					}

					@Override
					public void onFinish() {
						interfaceActivity.setProgressBar(false);
					}
				});
	}

	/**
	 * The error dialog is attached to the host activity, so it can still be shown after this
	 * fragment has been dismissed.
	 */
	void showError(String error) {
		DialogBuilder.showErrorDialog(mActivity, error);
	}

	/**
	 * Reached only from the confirmation dialog, which is offered only when email is not null.
	 */
	private void resetPassword() {
        HttpRequestParams params = new HttpRequestParams();

        params.put("Email", email);

        mApi.post("ResetPassword", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Disabling both buttons stops a second submission while the reset is in flight;
                // onFinish turns them back on.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                interfaceActivity.setProgressBar(true);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                final Intent intent = new Intent(mActivity, LoginActivity.class);
                // The body is read as a JSON string, so a quoted response such as "\"ok\"" becomes
                // the text ok before it is shown.
                final String response = gson.fromJson(content, String.class);
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();

                alertDialog.setTitle(getString(R.string.success_sended));
                alertDialog.setMessage(response + "\n\n" + getString(R.string.login_redirection_message));
                // The dialog cannot be cancelled by back or an outside touch, so OK, which starts
                // LoginActivity, is the only way out.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setButton(getString(R.string.ok_string), (dialog, which) -> startActivity(intent));
                alertDialog.show();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                ErrorModel erroModel = null;
                try {
                    // A failure body that does not parse is ignored, and the first default message
                    // is used only when there is one; otherwise the generic internet error is
                    // shown.
                    erroModel = gson.fromJson(content, ErrorModel.class);
                } catch (JsonParseException e) {}
                if (erroModel != null && erroModel.getFirstDefaultMessageOrNull() != null) {
                    String errorMessage = erroModel.getFirstDefaultMessageOrNull();
                    showError(errorMessage);
                } else {
                    showError(getString(R.string.error_internet));
                }
            }

            @Override
            public void onFinish() {
                // Undoes everything onStart changed: both progress indicators and the two buttons.
                interfaceActivity.setProgressBar(false);
                progressBar.setVisibility(View.INVISIBLE);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            }
        });
    }
}
