/*
 * Checks the check-in screen reached from the main menu entry. The outer list has one row per
 * student and day, and each row nests a list of times whose status label is coloured red for an
 * entry and green for an exit.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import br.com.welronor.agendatellme.R;

public class CalendarCheckInTest extends CalendarScreens {

    @Test
    public void checkInsShowEachStudentsDayWithItsTimes() {
        CheckInActivity screen = fromMenu("Entrada e saída", CheckInActivity.class);
        RecyclerView list = screen.findViewById(R.id.checkin_recycler_view);

        // row waits until the adapter has bound position 0, so the checks below run only after the
        // page has loaded.
        View latest = row(list, 0);
        assertEquals("Marina Souza", text(latest, R.id.checkin_student_name));
        RecyclerView times = latest.findViewById(R.id.checkin_status_recycler_view);
        View in = row(times, 0);
        View out = row(times, 1);
        assertEquals("12:58", text(in, R.id.checkin_subitem_time));
        assertEquals("Entrada", text(in, R.id.checkin_subitem_status));
        // Colours are compared as resolved ints through ContextCompat, because getCurrentTextColor
        // returns the resolved colour and not the resource id.
        assertEquals(ContextCompat.getColor(screen, R.color.error_red), ((TextView) in.findViewById(R.id.checkin_subitem_status)).getCurrentTextColor());
        assertEquals("17:25", text(out, R.id.checkin_subitem_time));
        assertEquals("Saída", text(out, R.id.checkin_subitem_status));
        assertEquals(ContextCompat.getColor(screen, R.color.green_text), ((TextView) out.findViewById(R.id.checkin_subitem_status)).getCurrentTextColor());

        assertEquals("Lucas Souza", text(row(list, 1), R.id.checkin_student_name));
        // Five days of the two students, then the footer.
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
