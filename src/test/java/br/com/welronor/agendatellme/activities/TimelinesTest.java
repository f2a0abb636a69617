/*
 * Exercises the notice timelines, reports, daily routine, favourites and filter sheets end to end
 * under Robolectric, checking what the screens show against the JSON records that Backend holds.
 * Each test starts screens either directly or through the sign-in screen and main menu. It then
 * waits with Start.await, which covers both the HTTP replies and the main looper, before reading
 * rows. Several tests edit Backend records before or during a run (removing, flagging, copying or
 * retyping notices) to steer what the next request returns. The private helpers keep the timing
 * rules in one place: awaitRows counts the adapter's footer, row idles the looper before reading a
 * holder, and rebuilt round-trips saved state through a Parcel.
 */
package br.com.welronor.agendatellme.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.welronor.agendatellme.Start.await;
import static br.com.welronor.agendatellme.Start.find;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.adapters.BaseRecyclerViewAdapter;
import br.com.welronor.agendatellme.entities.SchoolConfig;
import br.com.welronor.agendatellme.fragments.MessageHeaderSheetDialogFragment;
import br.com.welronor.agendatellme.fragments.ServiceChannelFilterSheetDialogFragment;
import br.com.welronor.agendatellme.sharedpreferences.SchoolConfigStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;

/**
 * The timelines against the backend stand-in, signed in as ana (students Lucas 1 and
 * Marina 2; 13 teacher notices, one infirmary notice, three daily-routine items).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelinesTest {

    @Before
    public void signIn() {
        // Some tests stop the Backend and edit its records, so each test starts it and then resets
        // it before doing anything else.
        Backend.start();
        Backend.reset();
        // Stored credentials let screens started directly, without passing through the sign-in
        // screen, make signed-in requests.
        new UserCredentialsStorage(RuntimeEnvironment.getApplication())
                .saveUserCredentials("ana", "ana123", "maplebearchacaraklabin", "pt-BR", "Maple Bear");
        // The flag is static, so it is cleared here to keep a value set by one test from reaching
        // the next.
        FavoriteActivity.hasFavoriteFunctionaty = false;
    }

    @Test
    public void teacherTimelinePagesToTheEndAndOpensTheThread() {
        TeacherReportActivity activity = (TeacherReportActivity) open(mainMenu(), "Avisos do professor");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The first page holds 10 notices; awaitRows adds one position for the footer.
        awaitRows(list, 10);
        assertEquals("Entregar o livro da biblioteca até sexta.", text(row(list, 0), R.id.text_description));
        assertEquals("Lucas Souza", text(row(list, 0), R.id.destination_name));

        // Scrolling toward the end makes the adapter request the next page, which brings the count
        // to 13.
        list.scrollToPosition(10);
        awaitRows(list, 13);
        list.scrollToPosition(13);
        // Position 13 is the footer (the notices take 0 to 12), so showing it asks for another
        // page; an empty reply turns the footer into VIEWTYPE_NO_MORE.
        await(() -> footer(list) == BaseRecyclerViewAdapter.VIEWTYPE_NO_MORE);
        assertEquals("Pedro's notice stays out", 13, list.getAdapter().getItemCount() - 1);

        // Row 0 must be bound again after the scroll, because findViewHolderForAdapterPosition
        // gives null for a row that is off screen.
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        row(list, 0).performClick();
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageChatActivity.class.getName(), thread.getComponent().getClassName());
        // The first row is the record with Id 21, so the thread's reply action is built from that
        // id.
        assertEquals("Notice/21/StudentTopic", thread.getStringExtra("replyAction"));
    }

    @Test
    public void reportsTimelineTakesItsKindFromTheMenuAndWritesWithIt() {
        // The functionalityType extra picks which kind of report the screen lists, and the same
        // number is expected to reach the write screen.
        ReportsActivity activity = start(ReportsActivity.class, new Intent().putExtra("functionalityType", 34));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitRows(list, 1);
        assertEquals("Lucas tomou a medicação às 13h conforme autorização.", text(row(list, 0), R.id.text_description));

        activity.findViewById(R.id.float_add_message).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageReportActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(34, write.getIntExtra("functionalityType", 0));
        // Retyping notice 22 before the reload lets the next request return it as well, which
        // shows the screen really fetched again instead of keeping its old page.
        Backend.find("notices", "Id", 22).addProperty("type", 19);
        shadowOf(activity).receiveResult(write, MessageReportActivity.RELOAD_DATA, null);
        awaitRows(list, 2);

        // With this SchoolConfig the pedagogical report screen is expected to hide its write
        // button.
        new SchoolConfigStorage(activity).setSchoolConfig(new SchoolConfig(true, false, false, false, true, false, false));
        PedagogicalReportActivity blocked = start(PedagogicalReportActivity.class, new Intent());
        assertEquals(View.GONE, blocked.findViewById(R.id.float_add_message).getVisibility());
    }

    @Test
    public void dailyRoutineShowsEachKindOfDay() {
        DailyRoutineActivity activity = start(DailyRoutineActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitRows(list, 3);
        shows(row(list, 0), "Dormiu bem.");
        // Row 2 has to be scrolled into view to get a bound holder; row 1 carries two separate
        // texts, and both are checked.
        list.scrollToPosition(2);
        shows(row(list, 1), "Pintura com guache e roda de conversa.");
        shows(row(list, 1), "O Pequeno Príncipe");
        shows(row(list, 2), "Pediu mais suco.");
    }

    @Test
    public void searchSheetAndChipsNarrowTheList() {
        TeacherReportActivity activity = start(TeacherReportActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitRows(list, 10);

        // setQuery with submit true runs the search, and the search ignores case: "CASACO" matches
        // the notice that says "casaco".
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("CASACO", true);
        awaitRows(list, 1);
        assertEquals("Lucas esqueceu o casaco na escola.", text(row(list, 0), R.id.text_description));

        // A fresh screen keeps the search above from narrowing the filter checks below.
        TeacherReportActivity filtered = start(TeacherReportActivity.class, new Intent());
        RecyclerView filteredList = filtered.findViewById(R.id.recycler_view);
        awaitRows(filteredList, 10);
        Toolbar bar = filtered.findViewById(R.id.toolbar);
        // The filter sheet is added under the tag "TAG", and idling the looper commits the
        // fragment transaction before it is looked up.
        filtered.onOptionsItemSelected(bar.getMenu().findItem(R.id.action_filter));
        shadowOf(getMainLooper()).idle();
        MessageHeaderSheetDialogFragment sheet = (MessageHeaderSheetDialogFragment)
                filtered.getSupportFragmentManager().findFragmentByTag("TAG");
        View authors = sheet.getDialog().findViewById(R.id.recycler_authors);
        // The list of authors fills in after its own request, so the test waits for the entry
        // before tapping it.
        await(() -> find(authors, "Auxiliar") != null);
        find(authors, "Auxiliar").performClick();
        awaitRows(filteredList, 2);

        View chips = filtered.findViewById(R.id.recycler_filter_items);
        // The student chips combine with the author filter: the 2 notices from that author narrow
        // to the 1 for the chosen student.
        await(() -> find(chips, "Marina Souza") != null);
        find(chips, "Marina Souza").performClick();
        awaitRows(filteredList, 1);
        assertEquals("Marina precisa de uma muda de roupa extra.", text(row(filteredList, 0), R.id.text_description));

        // A date that no filtered notice matches leaves only the footer, so the count drops to 1
        // and the footer becomes VIEWTYPE_EMPTY.
        sheet.new FilterDatePicker().onDateSet(null, 2025, 2, 17);
        await(() -> filteredList.getAdapter().getItemCount() == 1 && footer(filteredList) == BaseRecyclerViewAdapter.VIEWTYPE_EMPTY);
    }

    @Test
    public void serviceChannelSheetFiltersByStatus() {
        ServiceChannelReportActivity activity = start(ServiceChannelReportActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitRows(list, 1);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_filter));
        shadowOf(getMainLooper()).idle();
        ServiceChannelFilterSheetDialogFragment sheet = (ServiceChannelFilterSheetDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("TAG");
        View statuses = sheet.getDialog().findViewById(R.id.recycler_status);
        await(() -> find(statuses, "Aberto") != null);
        find(statuses, "Aberto").performClick();
        // No channel item has the chosen status, so only the empty footer is left.
        await(() -> list.getAdapter().getItemCount() == 1 && footer(list) == BaseRecyclerViewAdapter.VIEWTYPE_EMPTY);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndARefreshStartsOver() {
        TeacherReportActivity activity = start(TeacherReportActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitRows(list, 10);
        BaseRecyclerViewAdapter<?> adapter = (BaseRecyclerViewAdapter<?>) list.getAdapter();
        // loadData fetches the second page, and initializeData then starts over, so the list
        // returns to 10 rows instead of 13.
        adapter.loadData();
        adapter.initializeData();
        awaitRows(list, 10);

        // With the Backend stopped, the next page request fails and the footer switches to
        // VIEWTYPE_ERROR.
        Backend.stop();
        adapter.loadData();
        await(() -> footer(list) == BaseRecyclerViewAdapter.VIEWTYPE_ERROR);
        Backend.start();
        // After the restart, loadData asks for the same page again, so the list reaches 13 rows,
        // which shows the failed page was not skipped.
        adapter.loadData();
        awaitRows(list, 13);
    }

    @Test
    public void sheetsCloseWhenTheScreenIsRebuilt() {
        ActivityController<TeacherReportActivity> teacher = controller(TeacherReportActivity.class, new Intent());
        Toolbar toolbar = teacher.get().findViewById(R.id.toolbar);
        teacher.get().onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_filter));
        // The sheet is open when the state is saved, and the rebuilt screen must have no fragment
        // under "TAG".
        assertNull(rebuilt(teacher).getSupportFragmentManager().findFragmentByTag("TAG"));

        ActivityController<ServiceChannelReportActivity> channel = controller(ServiceChannelReportActivity.class, new Intent());
        Toolbar channelBar = channel.get().findViewById(R.id.toolbar);
        channel.get().onOptionsItemSelected(channelBar.getMenu().findItem(R.id.action_filter));
        assertNull(rebuilt(channel).getSupportFragmentManager().findFragmentByTag("TAG"));

        ActivityController<MessageReportActivity> form = controller(MessageReportActivity.class, new Intent().putExtra("functionalityType", 34));
        // openChoiceFileType opens the form's sheet under the same "TAG" tag.
        form.get().openChoiceFileType();
        assertNull(rebuilt(form).getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void checkFavouriteAndCheckAllReachTheServer() {
        MainActivity main = mainMenu();
        TeacherReportActivity activity = (TeacherReportActivity) open(main, "Avisos do professor");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitRows(list, 10);

        // The check is sent to the server: the row's tag turns TRUE, and Backend record 21 gets 1
        // in its readBy array.
        row(list, 0).findViewById(R.id.icon_message_check).performClick();
        await(() -> Boolean.TRUE.equals(row(list, 0).findViewById(R.id.icon_message_check).getTag()));
        assertTrue(readBy(21, "readBy"));
        row(list, 0).findViewById(R.id.icon_favorite).performClick();
        await(() -> readBy(21, "favoriteBy"));

        // The favourites screen opens from the same main menu, so it reads the favourite that was
        // just saved on the server.
        FavoriteActivity favorites = (FavoriteActivity) open(main, "Favoritos");
        RecyclerView favoriteList = favorites.findViewById(R.id.recycler_view);
        awaitRows(favoriteList, 1);
        assertEquals("Entregar o livro da biblioteca até sexta.", text(row(favoriteList, 0), R.id.text_description));
        row(favoriteList, 0).findViewById(R.id.icon_favorite).performClick();
        await(() -> !readBy(21, "favoriteBy"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Check all asks for confirmation first, and the dialog's positive button sends the
        // request; the test then waits on Backend records because the call is asynchronous.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_check_all));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> readBy(15, "readBy") && readBy(2, "readBy"));
        assertFalse("other kinds stay unread", readBy(5, "readBy"));
    }

    @Test
    public void aCheckThatFailsSaysSoAndKeepsTheRowUnread() {
        TeacherReportActivity activity = start(TeacherReportActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitRows(list, 10);
        // Removing record 21 after its row is shown makes the check request for that row fail.
        Backend.list("notices").remove(Backend.find("notices", "Id", 21));

        row(list, 0).findViewById(R.id.icon_message_check).performClick();
        // The progress dialog shows while the request runs, so the test waits for a different
        // dialog, which is the error message.
        await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(Boolean.FALSE, row(list, 0).findViewById(R.id.icon_message_check).getTag());
    }

    @Test
    public void dailyRoutineDetailShowsClassActivityEatingAndAdditionalInfo() {
        // Items 30, 31 and 32 are a class activity, an eating entry and an additional-information
        // entry, and each is opened in the detail screen.
        View activity = detail("30");
        shows(activity, "Pintura com guache e roda de conversa.");
        shows(activity, "Desenhar a família.");
        shows(activity, "14/03/2025");
        shows(activity, "O Pequeno Príncipe");

        View eating = detail("31");
        shows(eating, "Arroz e feijão");
        shows(eating, "Pediu mais suco.");

        View info = detail("32");
        shows(info, "Fraldas");
        shows(info, "14:00 - Antitérmico (5 ml)");
        shows(info, "07:45");
    }

    @Test
    public void aReusedCardShowsOnlyItsOwnItem() {
        JsonArray file = JsonParser.parseString("[{\"FileName\": \"lista.pdf\", \"ContentType\": \"application/pdf\"}]").getAsJsonArray();
        // Notice 21, the first row, is flagged as deleted and given an attachment.
        JsonObject deleted = Backend.find("notices", "Id", 21);
        deleted.addProperty("isDeleted", true);
        deleted.add("attachments", file);
        // Copying day item 30 as item 33, with the file on its activity entry, adds a fourth day
        // to the list.
        JsonObject withFile = Backend.find("notices", "Id", 30).deepCopy();
        withFile.addProperty("Id", 33);
        withFile.addProperty("date", "2025-03-12T16:00:00");
        withFile.getAsJsonObject("activityEntry").add("attachments", file);
        Backend.list("notices").add(withFile);
        // A second eating record is appended with an empty FoodEatings list.
        Backend.find("notices", "Id", 31).getAsJsonArray("eatings").add(JsonParser.parseString("{\"Author\": \"Renata Dias\", \"AuthorRole\": 5, \"FoodMenu\": \"Lanche\", \"FoodEatings\": []}"));

        RecyclerView notices = start(TeacherReportActivity.class, new Intent()).findViewById(R.id.recycler_view);
        awaitRows(notices, 10);
        // Row 0 is the deleted notice with a file; the view that Start.rebind returns must show
        // the check icon and neither the deleted label nor the attachment preview.
        View notice = Start.rebind(notices, 0, 1);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.icon_message_check).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.text_deleted).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.attachment_preview_layout).getVisibility());

        // the days: 0 additional info, 1 the activity, 2 its copy with a file, 3 the eatings (the second has no observations)
        RecyclerView days = start(DailyRoutineActivity.class, new Intent()).findViewById(R.id.recycler_view);
        awaitRows(days, 4);
        assertEquals(View.GONE, Start.rebind(days, 2, 1).findViewById(R.id.attachment_preview_layout).getVisibility());
        RecyclerView eatings = Start.rebind(days, 3).findViewById(R.id.list_subitems);
        assertEquals(View.VISIBLE, Start.rebind(eatings, 1, 0).findViewById(R.id.layout_eating_observations).getVisibility());
    }

    /** Signs ana in on the sign-in screen and gives the main menu. */
    private static MainActivity mainMenu() {
        // Goes through the real sign-in form, unlike the screens the tests start directly.
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.user_field)).setText("ana");
        ((TextView) login.findViewById(R.id.password_field)).setText("ana123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login request is asynchronous, so the test waits until the sign-in screen has
        // started the next activity.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return start(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** Taps the menu entry with that label and gives the screen it starts. */
    private static Activity open(MainActivity main, String label) {
        View menu = main.getWindow().getDecorView();
        await(() -> {
            // The menu fills in after its own request, so each try measures and lays out the
            // window at a 1080-pixel width before searching it for the label.
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            menu.layout(0, 0, 1080, menu.getMeasuredHeight());
            return find(menu, label) != null;
        });
        View entry = find(menu, label);
        // The label is often a child of the clickable entry, so the loop climbs parents until it
        // reaches a view that takes the click.
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            // The started screen's class is taken from the intent, so one helper can open any menu
            // entry.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private View detail(String itemId) {
        Activity activity = start(DailyRoutineDetailActivity.class, new Intent().putExtra("itemId", itemId));
        View item = activity.findViewById(R.id.daily_routine_item);
        // The detail view is filled only after its item loads, so the test waits until the
        // container has children.
        await(() -> ((ViewGroup) item).getChildCount() > 0);
        return item;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        // Setting the class lets an intent taken from another screen, such as the main menu's,
        // start the requested screen.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup() runs create, start, resume and visible, so the screen and its views are ready
        // when it returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The screen as the system rebuilds it after the process was killed: its saved state goes through a parcel. */
    private static <T extends Activity> T rebuilt(ActivityController<T> screen) {
        // Idling first commits pending fragment transactions, so an open sheet is part of the
        // saved state; otherwise the later null check would pass without testing anything.
        shadowOf(getMainLooper()).idle();
        Bundle state = new Bundle();
        // The lifecycle order is pause, then save the instance state, then stop.
        screen.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The parcel has to be rewound before reading, or readBundle starts after the written
        // data.
        parcel.setDataPosition(0);
        // The test's class loader lets the bundle rebuild the app's Parcelable values.
        Bundle restored = parcel.readBundle(TimelinesTest.class.getClassLoader());
        parcel.recycle();
        // The new screen gets the same class and intent, and setup(restored) passes the restored
        // bundle to onCreate.
        ActivityController<T> again = Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.get().getIntent()).setup(restored);
        shadowOf(getMainLooper()).idle();
        return again.get();
    }

    private static boolean readBy(int id, String field) {
        JsonObject notice = Backend.find("notices", "Id", id);
        // This gives false when the field is absent; otherwise it is true only when the array
        // holds 1.
        return notice.has(field) && notice.getAsJsonArray(field).contains(new JsonPrimitive(1));
    }

    /** Waits for the HTTP calls and the main looper until the list has that many rows and no loader. */
    private static void awaitRows(RecyclerView list, int rows) {
        // The last adapter position holds the footer, so 10 notices give a getItemCount of 11.
        await(() -> list.getAdapter().getItemCount() == rows + 1 && footer(list) != BaseRecyclerViewAdapter.VIEWTYPE_LOADER);
    }

    private static int footer(RecyclerView list) {
        return list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1);
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        // This gives null for a row that is not laid out, so callers scroll to the row first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void shows(View root, String text) {
        shadowOf(getMainLooper()).idle();
        // The text itself is the failure message, so a failing check names what was missing.
        assertTrue(text, find(root, text) != null);
    }
}
