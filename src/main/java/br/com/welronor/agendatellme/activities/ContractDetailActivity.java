/*
 * One contract: its student and date, the steps of its signature and its documents. The sign
 * button runs the signature dialogs in turn (credentials, e-mail, PIN), which report back through
 * DialogFragmentCommunication; the signed contract is then shown and returned as the result.
 */
package br.com.welronor.agendatellme.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ContractDetailsStepsAdapter;
import br.com.welronor.agendatellme.adapters.ContractDetailsTermsAdapter;
import br.com.welronor.agendatellme.entities.Contract;
import br.com.welronor.agendatellme.entities.ContractStep;
import br.com.welronor.agendatellme.fragments.ContractAuthenticationDialogFragment;
import br.com.welronor.agendatellme.fragments.ContractConfirmEmailDialogFragment;
import br.com.welronor.agendatellme.fragments.ContractPINDialogFragment;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.DialogFragmentCommunication;

import java.util.ArrayList;

public class ContractDetailActivity extends ApiActivity implements DialogFragmentCommunication {

    public static final String CONTRACT = "CONTRACT";

    private Contract contract;
    private View signButton;

    @Override
    protected void changeTitle() {
        setTitle(((Contract) getIntent().getSerializableExtra(CONTRACT)).name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contract_detail;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.sign_button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        signButton = findViewById(R.id.sign_button);
        signButton.setOnClickListener(view -> showDialog(new ContractAuthenticationDialogFragment(), contract.email));
        bind((Contract) getIntent().getSerializableExtra(CONTRACT));

        setupSystemBarInsets();
    }

    private void bind(Contract contract) {
        this.contract = contract;
        ((TextView) findViewById(R.id.info_contract_student_name)).setText(contract.student);
        ((TextView) findViewById(R.id.info_contract_date)).setText(contract.date);

        RecyclerView steps = findViewById(R.id.contract_detail_recycler_steps);
        steps.setLayoutManager(new LinearLayoutManager(this));
        steps.setAdapter(new ContractDetailsStepsAdapter(new ArrayList<>(contract.steps), this));

        RecyclerView terms = findViewById(R.id.contract_detail_recycler_docs);
        terms.setLayoutManager(new LinearLayoutManager(this));
        terms.setAdapter(new ContractDetailsTermsAdapter(new ArrayList<>(contract.terms), this));

        // Signing is offered while a step to sign is open (a step with a link is done elsewhere);
        // the server tells whether it is the user's.
        signButton.setVisibility(View.GONE);
        for (ContractStep step : contract.steps) {
            if (!step.isDone && step.url == null) {
                signButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDialog(DialogFragment dialog, String email) {
        Bundle arguments = new Bundle();
        arguments.putString("CONTRACT_ID", contract.id);
        arguments.putString("EMAIL", email);
        dialog.setArguments(arguments);
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void confirmEmail() {
        showDialog(new ContractConfirmEmailDialogFragment(), contract.email);
    }

    @Override
    public void insertPin(String email) {
        showDialog(new ContractPINDialogFragment(), email);
    }

    @Override
    public void setProgressBar(boolean status) {
        if (status) {
            progressShow();
        } else {
            progressDismiss();
        }
    }

    @Override
    public void showSucceedMessage(Contract contract) {
        bind(contract);
        setResult(RESULT_OK, new Intent().putExtra(CONTRACT, contract));
        DialogBuilder.showInfoDialog(this, getString(R.string.signature_title), getString(R.string.signture_succeeded));
    }
}
