/*
 * Gate screen where the user must accept both the terms of use and the privacy policy. Each switch
 * listener checks both switches and swaps two buttons, so the enabled Continue button is visible
 * only while both switches are on. Continue posts to v2/terms and, on success, records acceptance
 * and restarts MainActivity in a fresh task, while Refuse logs out. Tapping either document label
 * opens TermsViewActivity with a title that selects which PDF it loads.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;

public class TermsActivity extends ApiActivity {
    public static final String GET_ACTION = "v2/terms/get-privacy-terms";
    TextView btnRefuse, privacyTerms, termsOfUse;
    SwitchCompat termsOfUseSwitch, privacySwitch;
    Button btnContinue, btnContinueDisabled;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        termsOfUseSwitch = findViewById(R.id.terms_of_use_switch);
        privacySwitch = findViewById(R.id.privacy_switch);
        btnContinue = findViewById(R.id.btn_continue_enabled);
        btnContinueDisabled = findViewById(R.id.btn_continue_disabled);
        btnRefuse = findViewById(R.id.btn_refuse);
        privacyTerms = findViewById(R.id.privacy_terms);
        termsOfUse = findViewById(R.id.terms_of_use);

        termsOfUseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both switches are read on every change, since either one may be toggled last;
                // two separate buttons are swapped rather than one button being enabled or
                // disabled.
                if (isChecked && privacySwitch.isChecked()) {
                    btnContinueDisabled.setVisibility(View.INVISIBLE);
                    btnContinue.setVisibility(View.VISIBLE);
                } else {
                    btnContinueDisabled.setVisibility(View.VISIBLE);
                    btnContinue.setVisibility(View.INVISIBLE);
                }
            }
        });

        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the listener above, with the roles of the two switches swapped.
                if (isChecked && termsOfUseSwitch.isChecked()) {
                    btnContinueDisabled.setVisibility(View.INVISIBLE);
                    btnContinue.setVisibility(View.VISIBLE);
                } else {
                    btnContinueDisabled.setVisibility(View.VISIBLE);
                    btnContinue.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // acceptTerms and the navigation to MainActivity run only from onSuccess, so
                // acceptance is recorded only after the server accepts the post.
                mApi.post("v2/terms", new AsyncHttpResponseHandlerUnauthorized(getActivityContext()){
                    @Override
                    public void onSuccess() {
                        acceptTerms(true);
                        Intent intent = new Intent(getActivityContext(), MainActivity.class);
                        // Clearing the task removes this screen and everything beneath it; finish
                        // is then called as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });

        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), TermsViewActivity.class);
                // The Title extra is both the screen title and the value TermsViewActivity
                // compares against privacy_policy_title, so these strings must come from the same
                // resources.
                intent.putExtra("Title", getString(R.string.terms_of_use));
                getActivityContext().startActivity(intent);
            }
        });

        privacyTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), TermsViewActivity.class);
                intent.putExtra("Title", getString(R.string.privacy_policy_title));
                getActivityContext().startActivity(intent);
            }
        });
        setupSystemBarInsets();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms;
    }
    @Override
    protected int getBottomViewId() {
        return R.id.main_view;
    }
    @Override
    protected void changeTitle() { }
}
