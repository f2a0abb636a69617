package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;

/**
 * Base of the calendar, check-in, report-card and finance tests: ana signs in against the backend
 * stand-in and opens a screen from the main menu. The screen is tall, so that whole lists are laid
 * out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public abstract class CalendarScreens {

    @Before
    public void startBackend() throws InterruptedException {
        // A call that an earlier test left running would hold up this test's calls (AsyncTasks run one at a time).
        Start.settle();
        Backend.start();
        Backend.reset();
    }

    /** Lets the HTTP calls answer and the main thread run until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen of that class that was started (null: the next implicit intent), the others skipped. */
    protected static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (screen == null ? next.getComponent() == null
                        : next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs ana in on the sign-in screen, and gives the main screen it opens. */
    protected static Intent signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_field)).setText("ana");
        ((TextView) login.findViewById(R.id.password_field)).setText("ana123");
        login.findViewById(R.id.sign_in_button).performClick();
        return started(MainActivity.class);
    }

    /** Signs ana in, taps the main menu's entry with that label and gives the screen it opens. */
    protected static <T extends Activity> T fromMenu(String label, Class<T> screen) {
        RecyclerView menu = open(MainActivity.class, signIn()).findViewById(R.id.recycler_view);
        waitFor(() -> menu.getAdapter().getItemCount() > 0);
        for (int position = 0; position < menu.getAdapter().getItemCount(); position++) {
            menu.scrollToPosition(position);
            View item = row(menu, position);
            if (label.equals(((TextView) item.findViewById(R.id.label_menu)).getText().toString())) {
                item.performClick();
                return open(screen, started(screen));
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The row at a position of a list that has finished loading it. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
