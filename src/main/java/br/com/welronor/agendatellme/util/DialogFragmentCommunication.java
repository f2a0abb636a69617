/*
 * Interface with four callbacks that take a PIN string, a progress flag, a Contract, or nothing.
 */
package br.com.welronor.agendatellme.util;

import br.com.welronor.agendatellme.entities.Contract;

public interface DialogFragmentCommunication {
    void insertPin(String pin);
    void setProgressBar(boolean status);
    void showSucceedMessage(Contract contract);
    void confirmEmail();
}
