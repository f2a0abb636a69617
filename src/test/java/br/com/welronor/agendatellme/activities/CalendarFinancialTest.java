/*
 * Tests the financial screen reached from the main menu, whose list shows one instalment per row
 * with its status, value colour and action buttons. instalment opens the screen on its first call
 * and keeps it in the screen and list fields, so all rows of a test come from one screen; it then
 * waits until the requested row has its status view. dialogAfter taps a button and returns the
 * message of the dialog that follows.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.welronor.agendatellme.R;

public class CalendarFinancialTest extends CalendarScreens {

    private FinancialActivity screen;
    private RecyclerView list;

    private View instalment(int position) {
        if (screen == null) {
            screen = fromMenu("Financeiro", FinancialActivity.class);
            list = screen.findViewById(R.id.financial_recycler_view);
        }
        // Until the page arrives, the first row is the loader's.
        waitFor(() -> row(list, position).findViewById(R.id.financial_status) != null);
        return row(list, position);
    }

    private void assertStatus(int position, String status, int color) {
        assertEquals(status, text(instalment(position), R.id.financial_status));
        TextView value = instalment(position).findViewById(R.id.financial_parcel_value);
        assertEquals(ContextCompat.getColor(screen, color), value.getCurrentTextColor());
    }

    /** The message of the dialog a tap opens, after any progress dialog. */
    private static String dialogAfter(View button) {
        // The dialog shown before the tap is remembered so that the wait cannot be met by it. A
        // ProgressDialog is passed over because it appears while the request is running.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void instalmentsShowTheirStatusAndAnOpenOneItsCodeLineAndFile() {
        // Each status maps to its own colour on the value text. Position 4 is left to the other
        // test, because it has no code line.
        assertStatus(0, "Paga", R.color.green_code_line);
        assertStatus(1, "Em aberto", R.color.yellow_code_line);
        assertStatus(2, "Vencida", R.color.red_light_code_line);
        assertStatus(3, "Paga", R.color.green_code_line);
        assertStatus(5, "Cancelada", R.color.red_code_line);
        assertEquals("R$ 1850,00", text(instalment(1), R.id.financial_parcel_value));
        // A paid row hides the code line button, and an open row hides the file button until its
        // code line has been loaded.
        assertEquals(View.GONE, instalment(0).findViewById(R.id.load_codeline).getVisibility());
        assertEquals(View.GONE, instalment(1).findViewById(R.id.load_file_url).getVisibility());

        // Tapping the code line button fetches the line and shows it as the dialog's message.
        assertEquals("34191.79001 01043.510047 91020.150008 1 10270000185000", dialogAfter(instalment(1).findViewById(R.id.load_codeline)));
        // Bound again, as when it scrolls back into view, the row offers the payment slip.
        list.getAdapter().notifyItemChanged(1);
        waitFor(() -> instalment(1).findViewById(R.id.load_file_url).getVisibility() == View.VISIBLE);
        instalment(1).findViewById(R.id.load_file_url).performClick();
        // started(null) takes the next intent with no component, which is the implicit view intent
        // for the PDF file.
        Intent viewer = started(null);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void paidInstalmentShowsItsPaymentAndOneWithoutCodeLineAnError() {
        // The details button of a paid row shows payer, amount paid and payment date in one
        // message. Only the start of the message is compared, which leaves the date's text out of
        // the check.
        String payment = dialogAfter(instalment(0).findViewById(R.id.load_details));
        assertTrue(payment, payment.startsWith("Pagador: Ana Paula Souza\nValor pago: R$ 1757,50\nPago em: "));

        // Row 4 has no code line, so the tap shows an error in a Snackbar instead of a dialog. The
        // wait is for the Snackbar's text view to be attached.
        instalment(4).findViewById(R.id.load_codeline).performClick();
        waitFor(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(screen.getString(R.string.error_load_codeline), text(screen, com.google.android.material.R.id.snackbar_text));
    }
}
