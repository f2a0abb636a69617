/*
 * The start command of the README: `mvn -q test -Dtest=Start [-Duser=ana -Dpassword=ana123]`. It runs the
 * backend stand-in, launches the app's launcher activity under Robolectric, follows the screens that it
 * opens and prints what each shows: every visible view with its class, id name and text, then the dialog
 * in front. With a user and password it types them into the sign-in screen and signs in. The tests run
 * the screens through the same helpers.
 */
package br.com.welronor.agendatellme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import br.com.welronor.agendatellme.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class Start {

    private static boolean printing;

    @Test
    public void start() throws Exception {
        printing = true;
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String user = System.getProperty("user");
        if (user != null && screen.findViewById(R.id.sign_in_button) != null) {
            System.out.println("-- sign in as " + user);
            signIn(screen, user, System.getProperty("password", ""));
            if (follow(null) == null) {
                print(screen);
            }
        }
    }

    /** Signs in on a new sign-in screen; gives the screen that the app shows then. */
    public static Activity signIn(String user, String password) throws Exception {
        signIn(launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), user, password);
        return follow(null);
    }

    /** Types the user and password into the sign-in screen and taps its button. */
    public static void signIn(Activity screen, String user, String password) throws InterruptedException {
        ((TextView) screen.findViewById(R.id.user_field)).setText(user);
        ((TextView) screen.findViewById(R.id.password_field)).setText(password);
        screen.findViewById(R.id.sign_in_button).performClick();
        settle();
    }

    /** Launches the intent (if any), then each screen of the app started after it; gives the last one shown. */
    public static Activity follow(Intent intent) throws Exception {
        Activity screen = null;
        for (Intent next = intent == null ? nextStarted() : intent; next != null; next = nextStarted()) {
            screen = launch(next);
            if (printing) {
                print(screen);
            }
        }
        return screen;
    }

    /** The last screen of this app that was started since the previous call (each clears the task), or null. */
    public static Intent nextStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next.getComponent() == null ? last : next;
        }
        return last;
    }

    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    /** Runs the main looper until the HTTP calls (AsyncTasks) have finished and nothing is left to run. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(getMainLooper()).idle();
            if (TestApplication.running.get() == 0 && shadowOf(getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the HTTP calls and the main looper until done holds, and asserts that it does. The
     * looper's clock moves on, so that frames (a list's layout after a scroll) and delays run too.
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new row of the list, laid out, then bound to each position in turn as a scrolled list reuses it. */
    @SuppressWarnings("unchecked")
    public static View rebind(RecyclerView list, int... positions) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        holder.itemView.layout(0, 0, 400, 400);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /** The shown view under root whose text is exactly that, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog in front of the screen, or null. */
    public static Dialog dialog(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context context = dialog == null || !dialog.isShowing() ? null : dialog.getContext();
        while (context instanceof ContextWrapper && context != screen) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screen ? dialog : null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
        if (!screen.isFinishing()) {
            print(screen.findViewById(android.R.id.content), "");
        }
        if (dialog(screen) != null) {
            System.out.println("== dialog");
            print(dialog(screen).getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (view instanceof TextInputLayout) {
            text = ((TextInputLayout) view).getHint();
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
