/*
 * Checks that AsyncHttpResponseHandlerUnauthorized sends the user back to LoginActivity only for a
 * failure with status 0 and the null authentication challenge message. Every failure, whether it
 * signs out or not, still reaches onFailure.
 */
package br.com.welronor.agendatellme.http.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.welronor.agendatellme.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpResponseHandlerUnauthorizedTest {

    @Test
    public void emptyAuthenticationChallengeSignsOutOtherFailuresDoNot() {
        // A plain activity is enough to host the handler and record the intents it starts.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> failures = new ArrayList<>();
        AsyncHttpResponseHandlerUnauthorized handler = new AsyncHttpResponseHandlerUnauthorized(screen) {
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                failures.add(statusCode);
            }
        };

        // A 500 failure with another message does not start any screen.
        handler.notifyFailure(500, new byte[0], new IOException("Server error"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        handler.notifyFailure(0, null, new IOException("Received authentication challenge is null"));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Both flags together clear the task, so the login screen is left as its only screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // onFailure runs for both failures, in the order they were sent.
        assertEquals(Arrays.asList(500, 0), failures);
    }
}
