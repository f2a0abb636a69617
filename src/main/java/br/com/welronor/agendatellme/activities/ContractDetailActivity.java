/*
 * Smallest form that compiles; the issue that names this screen fills it in.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Contract;
import br.com.welronor.agendatellme.util.DialogFragmentCommunication;

public class ContractDetailActivity extends ApiActivity implements DialogFragmentCommunication {

    @Override
    protected void changeTitle() {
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
    public void insertPin(String pin) {
    }

    @Override
    public void setProgressBar(boolean status) {
    }

    @Override
    public void showSucceedMessage(Contract contract) {
    }

    @Override
    public void confirmEmail() {
    }
}
