/*
 * These tests act as FCM by calling the messaging service's onNewToken and onMessageReceived
 * directly. Before each test, two stored sign-ins leave ana current while carla's login stays
 * saved. The tests then check Backend's pushTokens, the notifications posted to
 * NotificationManager through its shadow, and how open screens react. HTTP calls answer off the
 * main thread, so waitFor keeps idling the main looper and sleeping until a condition holds.
 * Pushes carry Message, MessageType, ItemId, User and School data, and the user and school decide
 * whether a push is shown at all.
 */
package br.com.welronor.agendatellme.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.fcm.TellmeNotificationMessagingService;
import br.com.welronor.agendatellme.util.Installation;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.TellmeNotificationStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;

/**
 * Push notifications: the test plays FCM's part, calling the app's messaging service
 * with a new token or a RemoteMessage, against the backend stand-in; ana is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String SCHOOL = "maplebearchacaraklabin";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * containerPushForAnotherProfileSwitchesToIt sets isContainer on these properties, and
     * restoreConfig removes it after every test.
     */
    private final Properties config = AssetsFileReader.getConfigProperties(app);
    private TellmeNotificationMessagingService service;

    @Before
    public void signIn() {
        Backend.start();
        Backend.reset();
        // Order matters: ana is stored last so her credentials are the current ones, while carla's
        // login remains for the container test.
        signIn("carla", "carla123", "outraescola");
        signIn("ana", "ana123", SCHOOL);
        // The service is created only after the credentials are stored.
        service = Robolectric.setupService(TellmeNotificationMessagingService.class);
    }

    @After
    public void restoreConfig() {
        config.remove("isContainer");
    }

    /** What a sign-in stores: the credentials, their Authorization and the profile. */
    private void signIn(String user, String password, String school) {
        UserCredentialsStorage credentials = new UserCredentialsStorage(app);
        credentials.saveAuthorization("");
        credentials.saveUserCredentials(user, password, school, "pt-BR", school);
        // The Authorization is built from the credentials just saved, before the login record is
        // written.
        new TellMeAPI(app).createAuthorization(credentials.getUserCredentials());
        // The login record ties the school to its Login URI and to a .ASPXAUTH cookie valued with
        // the user name.
        new UserLoginsStorage(app).saveUserLogin(credentials.getUserCredentials(), school, "", 1, false,
                URI.create("http://127.0.0.1:18080/" + school + "/api/Login"), new HttpCookie(".ASPXAUTH", user));
    }

    @Test
    public void newTokenIsSyncedToTheServerAndDroppedOnLogout() {
        service.onNewToken("token-ana");
        // Both conditions are needed: the token reaching Backend and the local storage marking it
        // synced happen separately.
        waitFor(() -> tokens().size() == 1 && new TellmeNotificationStorage(app).isGcmTokenSynced());
        JsonObject token = tokens().get(0);
        assertEquals("token-ana", token.get("PushToken").getAsString());
        assertEquals(Installation.id(app), token.get("Installation").getAsString());
        assertEquals("3", token.get("DeviceType").getAsString());

        // Logging out from a fresh main screen deletes the token from Backend, which the wait
        // below checks.
        Robolectric.buildActivity(MainActivity.class).setup().get().logout();
        waitFor(() -> tokens().isEmpty());
    }

    @Test
    public void tokenWithoutSessionIsKeptAndSentByTheMainScreenAfterSignIn() {
        new UserCredentialsStorage(app).clear();
        // With no credentials stored the token cannot be sent, so the service only keeps it as the
        // registration id.
        service.onNewToken("token-early");
        assertEquals("token-early", new TellmeNotificationStorage(app).getRegistrationId());

        signIn("ana", "ana123", SCHOOL);
        // Creating the main screen after sign-in is what sends the kept token.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> tokens().size() == 1 && new TellmeNotificationStorage(app).isGcmTokenSynced());
        assertEquals("token-early", tokens().get(0).get("PushToken").getAsString());
    }

    @Test
    public void teacherPushOpensTheThreadOverTheTeacherTimeline() {
        // Message type "3" for item 1 gives the title and the "Aviso 1" text checked below.
        push("3", "1", "ana", SCHOOL);
        Notification notification = single();
        assertEquals("Nova mensagem", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Aviso 1", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent carries a three-screen back stack, so back from the thread returns to
        // the teacher timeline and then the main menu; the reply action is built from the item id.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(3, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(TeacherReportActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(MessageChatActivity.class.getName(), stack[2].getComponent().getClassName());
        assertEquals("Notice/1/StudentTopic", stack[2].getStringExtra("replyAction"));

        // Opening the thread from the last stacked intent loads its messages into the recycler
        // view.
        View thread = Robolectric.buildActivity(MessageChatActivity.class, stack[2]).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> shows(thread, "Nós que agradecemos."));
    }

    /**
     * Depth-first search for exactly this text; unlike PollScreens.find it neither lays views out
     * nor checks that they are shown, and the instanceof test in the loop condition skips plain
     * views.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushForAnotherSchoolOrUserIsDroppedAndASecondPushGroups() {
        // Pushes for ana at another school, or for another user at ana's school, post nothing.
        push("3", "21", "ana", "outraescola");
        push("3", "21", "bruno", SCHOOL);
        assertTrue(notifications().isEmpty());

        // Two pushes of different types for the current user merge into one notification showing
        // the count, opening a single intent instead of a back stack.
        push("3", "21", "ana", SCHOOL);
        push("1", "5", "ana", SCHOOL);
        Notification grouped = single();
        assertEquals("Você tem 2 mensagens", grouped.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, grouped.number);
        assertEquals(1, shadowOf(grouped.contentIntent).getSavedIntents().length);
    }

    @Test
    public void containerPushForAnotherProfileSwitchesToIt() {
        // In container mode a push for another saved profile switches to it: current credentials,
        // stored school name and API base URL all follow carla's school.
        config.setProperty("isContainer", "true");
        push("3", "7", "carla", "outraescola");
        single();
        assertEquals("carla", new UserCredentialsStorage(app).getUserCredentials().getUserName());
        assertEquals("outraescola", new ContainerStorage(app).get(ContainerStorage.SCHOOL_NAME_KEY));
        assertEquals("http://127.0.0.1:18080/outraescola/api/", new TellMeAPI(app).getBaseUrl());
    }

    @Test
    public void infoMessageOnTheMenuRaisesTheMediaBadge() {
        // With every picture seen the server counts none, and the badge counts the pushes.
        for (JsonElement media : Backend.list("media")) {
            // Only items that already have a checkedBy list are changed.
            if (media.getAsJsonObject().has("checkedBy")) {
                media.getAsJsonObject().getAsJsonArray("checkedBy").add(1);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge row exists only once the menu has loaded and laid out its rows, so mediaBadge
        // is null until then.
        waitFor(() -> mediaBadge(main) != null);
        assertEquals(View.GONE, mediaBadge(main).getVisibility());

        // A type "2" push while the main screen is open raises the badge to 1 and posts no
        // notification.
        push("2", "5", "ana", SCHOOL);
        waitFor(() -> mediaBadge(main).getVisibility() == View.VISIBLE);
        assertEquals("1", mediaBadge(main).getText().toString());
        assertTrue("the screen took the push", notifications().isEmpty());
    }

    @Test
    public void pushOfItsKindReloadsAnOpenTimeline() {
        RecyclerView list = Robolectric.buildActivity(TeacherReportActivity.class).setup().get().findViewById(R.id.recycler_view);
        // The wait for 11 rows makes sure the first load has finished before the new notice is
        // added.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // A copy of notice 21 under a new id, with a later date and new text, which the test
        // expects as the first row once reloaded.
        JsonObject notice = Backend.find("notices", "Id", 21).deepCopy();
        notice.addProperty("Id", 100);
        notice.addProperty("date", "2030-01-01T08:00:00");
        notice.addProperty("message", "Reunião amanhã.");
        Backend.list("notices").add(notice);

        // A type "1" push for that item is not this screen's kind, so it is posted as a
        // notification.
        push("1", "100", "ana", SCHOOL);
        assertEquals("a coordination push is not this screen's", 1, notifications().size());
        // A type "3" push reloads the open timeline instead, so the notification count stays at 1.
        push("3", "100", "ana", SCHOOL);
        waitFor(() -> "Reunião amanhã.".equals(firstRow(list)));
        assertEquals(1, notifications().size());
    }

    /**
     * Returns null while position 0 has no bound row or the row has no description view, letting
     * waitFor keep polling.
     */
    private static String firstRow(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        TextView text = row == null ? null : row.itemView.findViewById(R.id.text_description);
        return text == null ? null : text.getText().toString();
    }

    private static TextView mediaBadge(MainActivity main) {
        RecyclerView menu = main.findViewById(R.id.recycler_view);
        // Only rows currently attached to the RecyclerView are scanned, not every adapter item.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if ("Mídias".contentEquals(((TextView) row.findViewById(R.id.label_menu)).getText())) {
                return row.findViewById(R.id.uncheck_count);
            }
        }
        return null;
    }

    private void push(String type, String itemId, String user, String school) {
        service.onMessageReceived(new RemoteMessage.Builder("tellme").addData("Message", "Aviso " + itemId)
                .addData("MessageType", type).addData("ItemId", itemId)
                .addData("User", user).addData("School", school).build());
        // Idling runs the work the service posted to the main thread before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Fails unless exactly one notification has been posted, then returns it.
     */
    private Notification single() {
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    /**
     * Builds a fresh list on each call, so callers see the current contents of Backend's
     * pushTokens.
     */
    private static List<JsonObject> tokens() {
        List<JsonObject> tokens = new ArrayList<>();
        for (JsonElement token : Backend.list("pushTokens")) {
            tokens.add(token.getAsJsonObject());
        }
        return tokens;
    }

    /** Lets the HTTP calls answer and the main thread run until done holds. */
    private static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds; the assertion runs before each idle, so a condition that
        // never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try {
                // The short sleep gives background HTTP threads time to answer between idles; an
                // interrupt is turned into a test failure.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
