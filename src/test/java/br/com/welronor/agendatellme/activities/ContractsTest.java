/*
 * Tests the contract signing flow. setUp signs in, opens the contracts list from the main menu and
 * then one contract's detail, and keeps both screens in fields for the tests. Signing goes through
 * a chain of dialogs: credentials, then e-mail, then PIN. Each dialog is filled by fill, which
 * waits for the next dialog to show, and the PIN is read back from the backend's record for the
 * contract. The tests cover a successful signature and its result reaching the list, a wrong PIN,
 * a reused step row, a contract without steps or terms, and an HTML error page from a proxy.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.adapters.ContractAdapter;
import br.com.welronor.agendatellme.entities.Contract;

public class ContractsTest extends AccountsScreens {

    private ContractActivity list;
    private ContractDetailActivity detail;

    @Before
    public void setUp() {
        MainActivity main = PollScreens.signIn("ana", "ana123");
        PollScreens.click(main, "Contratos");
        list = (ContractActivity) PollScreens.next(main, ContractActivity.class);
        PollScreens.click(list, "Contrato de matrícula 2025");
        detail = (ContractDetailActivity) PollScreens.next(list, ContractDetailActivity.class);
    }

    @Test
    public void aContractWithNoStepsOrTermsOpensItsDetail() {
        // Emptying the steps and terms on the backend record affects only a list loaded
        // afterwards. That is why a new list screen is built from the same intent and the contract
        // is opened from it.
        JsonObject contract = Backend.find("contracts", "Id", "2025001");
        contract.add("Steps", new JsonArray());
        contract.add("Terms", new JsonArray());
        ContractActivity reloaded = Robolectric.buildActivity(ContractActivity.class, list.getIntent()).setup().visible().get();
        PollScreens.click(reloaded, "Contrato de matrícula 2025");
        ContractDetailActivity shown = (ContractDetailActivity) PollScreens.next(reloaded, ContractDetailActivity.class);
        // Only that the detail screen opened and shows the student is checked here.
        assertTrue(PollScreens.find(shown.getWindow().getDecorView(), "Lucas Souza", 0) != null);
    }

    /** Fills the latest dialog's fields and presses its button, then waits for the next dialog. */
    private static AlertDialog fill(int button, int field, String text, int otherField, String otherText) {
        // The dialog to fill is the latest one shown. An otherField of 0 means the dialog has a
        // single field to fill.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(field)).setText(text);
        if (otherField != 0) {
            ((TextView) dialog.findViewById(otherField)).setText(otherText);
        }
        dialog.getButton(button).performClick();
        // Start.await waits for a different dialog that is showing and is not a progress dialog,
        // so the caller gets whatever answered the button: either the next step or an error.
        Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs as Ana up to the PIN dialog; the PIN is the one the stand-in mailed. */
    private String signUpToThePin() {
        assertEquals("Lucas Souza", ((TextView) detail.findViewById(R.id.info_contract_student_name)).getText().toString());
        detail.findViewById(R.id.sign_button).performClick();
        // Idling the main looper lets the sign button's click show the credentials dialog before
        // fill looks for it.
        shadowOf(getMainLooper()).idle();
        AlertDialog email = fill(DialogInterface.BUTTON_POSITIVE, R.id.user_authentication_field, "ana", R.id.password_authentication_field, "ana123");
        // The e-mail field comes pre-filled. The test replaces that address, and the backend's PIN
        // record for the contract must then hold the new one.
        assertEquals("ana@familia.example", ((TextView) email.findViewById(R.id.contract_email_field)).getText().toString());
        fill(DialogInterface.BUTTON_POSITIVE, R.id.contract_email_field, "ana.souza@familia.example", 0, null);
        JsonObject sent = Backend.find("contractPins", "ContractId", "2025001");
        assertEquals("ana.souza@familia.example", sent.get("Email").getAsString());
        // Reading the PIN from the backend record lets the test type the correct value without any
        // mailbox.
        return sent.get("PIN").getAsString();
    }

    @Test
    public void signsAContractWithCredentialsEmailAndPin() {
        String pin = signUpToThePin();
        AlertDialog done = fill(DialogInterface.BUTTON_POSITIVE, R.id.pin_field, pin, 0, null);

        assertEquals("Contrato assinado com sucesso.", shadowOf(done).getMessage().toString());
        // A valid PIN marks the first step done on the backend, hides the sign button and shows
        // the step's hash on the detail screen.
        JsonObject step = Backend.find("contracts", "Id", "2025001").getAsJsonArray("Steps").get(0).getAsJsonObject();
        assertTrue(step.get("IsDone").getAsBoolean());
        assertEquals(View.GONE, detail.findViewById(R.id.sign_button).getVisibility());
        assertTrue(PollScreens.find(detail.getWindow().getDecorView(), step.get("Hash").getAsString(), 0) != null);

        // The detail screen finishes with RESULT_OK. Handing that result to the list screen must
        // leave the adapter's first contract with its first step marked done.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        ContractAdapter adapter = (ContractAdapter) ((RecyclerView) list.findViewById(R.id.contract_recycler_view)).getAdapter();
        assertTrue(((Contract) adapter.getItem(0)).steps.iterator().next().isDone);
    }

    @Test
    public void aReusedStepRowShowsOnlyItsOwnStep() {
        // the steps: 0 pending, 1 done, 2 SLM (its message opens its url)
        View row = Start.rebind(detail.findViewById(R.id.contract_detail_recycler_steps), 2, 1, 0);
        // The row is reused for several steps in the order given, and it must keep nothing from
        // the done or SLM steps: no hash, no description. performClick returning false means no
        // click listener is left on it.
        assertEquals(View.GONE, row.findViewById(R.id.contract_hash_code).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.lsm_descricao).getVisibility());
        assertFalse(row.performClick());
    }

    @Test
    public void aWrongPinLeavesTheContractUnsigned() {
        String pin = signUpToThePin();
        // Appending a digit makes the PIN wrong. The error dialog then appears, the step stays
        // pending and the sign button stays visible.
        AlertDialog error = fill(DialogInterface.BUTTON_POSITIVE, R.id.pin_field, pin + "0", 0, null);

        assertEquals("PIN inválido. Tente novamente.", shadowOf(error).getMessage().toString());
        assertFalse(Backend.find("contracts", "Id", "2025001").getAsJsonArray("Steps").get(0).getAsJsonObject().get("IsDone").getAsBoolean());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sign_button).getVisibility());
    }

    @Test
    public void aProxyErrorPageShowsTheConnectionError() throws Exception {
        // With a proxy answering 400 with an HTML page, the credentials step must show the generic
        // internet error message rather than the page.
        proxyAnswering(400, "<html><body>Bad Request</body></html>");
        detail.findViewById(R.id.sign_button).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog error = fill(DialogInterface.BUTTON_POSITIVE, R.id.user_authentication_field, "ana", R.id.password_authentication_field, "ana123");
        assertEquals(app.getString(R.string.error_internet), shadowOf(error).getMessage().toString());
    }
}
