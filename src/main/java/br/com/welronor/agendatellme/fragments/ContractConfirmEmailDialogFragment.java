/*
 * Asks for the email a signing PIN should be sent to, prefilled from the EMAIL argument, and posts
 * it to the contract's request-pin endpoint. On success the parsed contract's pinSentEmail is
 * handed to the host activity's insertPin and the dialog closes; failures are turned into an error
 * dialog on the host. The host activity must implement DialogFragmentCommunication, and the
 * arguments must carry CONTRACT_ID.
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
 * Email confirmation dialog to contract signatures.
 */
public class ContractConfirmEmailDialogFragment extends DialogFragment {

	private TextInputEditText emailField;
	/**
	 * Taken from the CONTRACT_ID argument and placed in the request-pin URL path.
	 */
	private String contractId;
	/**
	 * The host activity, which receives the progress on and off calls and the insertPin callback
	 * after a PIN has been sent.
	 */
	private DialogFragmentCommunication interfaceActivity;
	private TellMeAPI mApi;
	private Gson gson;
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
		String email = getArguments().getString("EMAIL");
		contractId = getArguments().getString("CONTRACT_ID");

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View confirmDialog = inflater
				.inflate(R.layout.contract_sign_email_dialog, null);

		emailField = confirmDialog.findViewById(R.id.contract_email_field);
		// A missing EMAIL argument leaves the field empty for the user to fill in.
		if (email == null) {
			email = "";
		}
		emailField.setText(email);

        builder.setView(confirmDialog)
				.setPositiveButton(R.string.lb_send, (dialog, id) -> sendPin())
				.setNegativeButton(R.string.cancel, (dialog, id) -> dismiss());

		return builder.create();
	}

	/**
	 * Call PIN send service
	 */
	private void sendPin() {
		HttpRequestParams params = new HttpRequestParams();

		// Reads the field at send time, so an address the user edited is used instead of the one
		// passed in.
		params.put("Email", emailField.getText().toString());
		mApi.post("v2/contracts/" + contractId + "/request-pin", params,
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

						// The address handed on is the one the response reports in pinSentEmail,
						// not the text typed in the field.
						interfaceActivity.insertPin(contract.pinSentEmail);
						dismiss();

					}

					@Override
					public void onFailure(int statusCode, String result, Throwable throwable) {
						// A 400 lists validation messages per field in modelState, and all of them
						// are shown, one per line. A 500 carries a single message. A body with none
						// shows the generic connectivity error.
						if (statusCode == 400) {
							ErrorSchoolData errorSchoolData = null;
							try {
								// Uses a plain Gson; a body that is not JSON is ignored and the
								// generic internet error is shown instead.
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
						// Turns off the host's progress indicator that onStart turned on.
						interfaceActivity.setProgressBar(false);
					}

				});

	}

    /**
     * The error dialog belongs to the host activity, so it can still appear after this dialog has
     * closed.
     */
    void showError(String error) {
        DialogBuilder.showErrorDialog(mActivity, error);
    }

}
