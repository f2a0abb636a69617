/*
 * Shows the email the PIN went to next to a PIN field and offers three actions: check the PIN,
 * send it again, or cancel. Checking posts the PIN to the contract's pin endpoint; when the parsed
 * contract has pinValidated set, the host activity's showSucceedMessage gets that contract and the
 * dialog closes. Resending posts the email currently in the field to request-pin; success passes
 * that address to the host's insertPin and closes this dialog. Both requests report progress
 * through the host and map 400 and 500 bodies to error dialogs the same way. The host must
 * implement DialogFragmentCommunication and the arguments must hold CONTRACT_ID.
 */
package br.com.welronor.agendatellme.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Contract;
import br.com.welronor.agendatellme.entities.ErrorSchoolData;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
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

/**
 * Dialog PIN for signatures at digital diary.
 */
public class ContractPINDialogFragment extends DialogFragment {

	/**
	 * The host activity, which receives progress calls, the success callback with the validated
	 * contract, and insertPin after a resend.
	 */
	private DialogFragmentCommunication interfaceActivity;
	/**
	 * Holds the email shown to the user; its current text is what a resend uses.
	 */
	private TextInputEditText emailPinField;
	private TextInputEditText pinField;
	private TellMeAPI mApi;
	private Gson gson;
	/**
	 * Taken from the CONTRACT_ID argument and used in both request URLs.
	 */
	private String contractId;
	private Activity mActivity;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceStance) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		mActivity = getActivity();
		// Throws ClassCastException if the host activity does not implement
		// DialogFragmentCommunication.
		interfaceActivity = (DialogFragmentCommunication) mActivity;
		Context context = mActivity.getApplicationContext();
		mApi = new TellMeAPI(context);
		gson = ApiHelper.createGsonInstance();
		contractId = getArguments().getString("CONTRACT_ID");
		String email = getArguments().getString("EMAIL");

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View pinDialog = inflater.inflate(R.layout.contract_sign_pin_dialog,
				null);

		pinField = pinDialog.findViewById(R.id.pin_field);
		emailPinField = pinDialog.findViewById(R.id.email_pin_field);

		// Unlike the email confirmation dialog, a missing EMAIL is not replaced by an empty string
		// before being set here.
		emailPinField.setText(email);

        builder.setView(pinDialog)
				.setPositiveButton(R.string.lb_send, (dialog, id) -> {
					authenticatePin();
				}).setNeutralButton(R.string.resent_PIN_text, (dialog, id) -> {
					// The field is read when the button is tapped, so an address edited in this
					// dialog is the one used for the resend.
					resendPIN(emailPinField.getText().toString());
				}).setNegativeButton(R.string.cancel, (dialog, id) -> {
					ContractPINDialogFragment.this.dismiss();
				});

		return builder.create();
	}

	/**
	 * Call service to certify if PIN is valid
	 */
	public void authenticatePin() {
		HttpRequestParams params = new HttpRequestParams();

		// The PIN is sent as typed text, so leading zeros such as 0123 reach the server unchanged.
		params.put("PIN", pinField.getText().toString());

		mApi.post("v2/contracts/" + contractId + "/pin", params,
				new AsyncHttpResponseHandlerUnauthorized(mActivity) {
					@Override
					public void onStart() {
						interfaceActivity.setProgressBar(true);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String result) {
						TypeToken<Contract> typeToken = new TypeToken<Contract>() {};
						Contract contract = gson.fromJson(result, typeToken.getType());

						// A successful response can still reject the PIN; only this flag completes
						// the signature step, otherwise the fixed failure message is shown.
						if (contract.pinValidated) {
							interfaceActivity.showSucceedMessage(contract);
							dismiss();
						} else {
							showError(mActivity.getString(R.string.pin_authentication_failed));
						}
					}

					@Override
					public void onFailure(int statusCode, String result, Throwable throwable) {
						// For a 400, every modelState message is joined one per line. For a 500,
						// the single message is shown. Anything else, including no connection or
						// a body with no messages, shows the generic internet error.
						if (statusCode == 400) {
							// Same handling as the other requests: the 400 body is parsed with a
							// plain Gson, invalid JSON is ignored, and every modelState message is
							// joined one per line.
							ErrorSchoolData errorSchoolData = null;
							try {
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
							// For a 500 the single message is shown when present, otherwise the
							// generic internet error.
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
						// Hides the host's progress indicator that onStart showed.
						interfaceActivity.setProgressBar(false);
					}
				});
	}

    /**
     * The error dialog is attached to the host activity rather than to this dialog.
     */
    void showError(String error) {
        DialogBuilder.showErrorDialog(mActivity, error);
    }

    /**
     * Calls the same request-pin endpoint as the email confirmation dialog but ignores the
     * response body and passes on the address it sent.
     */
    public void resendPIN(final String sentEmail) {
		HttpRequestParams params = new HttpRequestParams();

		params.put("Email", sentEmail);
		mApi.post("v2/contracts/" + contractId + "/request-pin", params,
				new AsyncHttpResponseHandlerUnauthorized(mActivity) {
					@Override
					public void onStart() {
						interfaceActivity.setProgressBar(true);
					}

					@Override
					public void onSuccess() {
						// This dialog closes after insertPin, so showing PIN entry again is left
						// to the host.
						interfaceActivity.insertPin(sentEmail);
						dismiss();
					}

					@Override
					public void onFailure(int statusCode, String result, Throwable throwable) {
						// Uses the same mapping as authenticatePin: a 400 shows the modelState
						// messages joined one per line, and a 500 shows its message; either falls
						// back to the generic internet error when there is none.
						if (statusCode == 400) {
							ErrorSchoolData errorSchoolData = null;
							try {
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
						// Ends the progress state that onStart began for the resend request.
						interfaceActivity.setProgressBar(false);
					}

				});
	}
}
