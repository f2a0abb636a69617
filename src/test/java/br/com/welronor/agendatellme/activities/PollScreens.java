package br.com.welronor.agendatellme.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;


import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;

/** Drives the app's screens for the polls, contracts and charges tests, against the backend stand-in. */
final class PollScreens {

    private PollScreens() {}

    /** Signs in on the sign-in screen and gives the main menu once it has loaded. */
    static MainActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_field)).setText(user);
        ((TextView) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return (MainActivity) next(login, MainActivity.class);
    }

    /** Starts the screen that the activity started, after waiting for it. */
    static Activity next(Activity from, Class<? extends Activity> type) {
        Start.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The n-th view showing the text under root, laid out first; null when there is none. */
    static View find(View root, String text, int n) {
        if (root == null) {
            return null;
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return search(root, text, new int[]{n});
    }

    private static View search(View view, String text, int[] n) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown() && n[0]-- == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text, n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of a screen whose content is one text view, as the charges stand-in shows it. */
    static String shown(Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** Clicks the row (or view) that shows the text, once it is there. */
    static void click(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        Start.await(() -> find(root, text, 0) != null);
        View view = find(root, text, 0);
        assertNotNull(text + " is not shown", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
