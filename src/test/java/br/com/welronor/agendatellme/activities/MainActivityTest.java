/*
 * Robolectric tests of the main menu, run signed in with stored credentials. The tests check the
 * launch route, the toolbar's status-bar inset, which items and badges appear, and what tapping a
 * link does. Two helpers, items and item, read the menu from the recycler view's laid-out child
 * cells. The screen qualifier makes the window tall enough that every item has a cell. Badge
 * counts come from Backend's records, so editing a record and reopening MainActivity shows the
 * changed count.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.sharedpreferences.LabelResourceStorage;
import br.com.welronor.agendatellme.sharedpreferences.SchoolConfigStorage;

/**
 * The 1600dp height lets the recycler view lay out every menu entry at once; a RecyclerView only
 * has child views for rows that fit on screen, and both helpers read children only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    /** The menu's items as shown: label and badge ("" when hidden). */
    static Map<String, String> items(Activity main) {
        // A LinkedHashMap keeps the grid's order; if a label appeared twice, the later cell's
        // badge would replace the earlier one.
        Map<String, String> items = new LinkedHashMap<>();
        ViewGroup grid = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView badge = grid.getChildAt(i).findViewById(R.id.uncheck_count);
            items.put(((TextView) grid.getChildAt(i).findViewById(R.id.label_menu)).getText().toString(),
                    badge.isShown() ? badge.getText().toString() : "");
        }
        return items;
    }

    /**
     * Returns the first cell whose label text matches exactly. If none matches, it fails the test
     * with an AssertionError naming the label, instead of returning null.
     */
    private static View item(Activity main, String label) {
        ViewGroup grid = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.label_menu)).getText().toString().equals(label)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not in the menu");
    }

    @Test
    public void storedLoginStartsOnTheMenu() throws Exception {
        Start.signIn("ana", "ana123");

        // Credentials stored by signIn let the launch intent go straight to the menu without
        // passing through sign-in input.
        Activity screen = Start.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(screen instanceof MainActivity);
        // The menu must stay open rather than finish right away.
        assertFalse(screen.isFinishing());
        // Opening LoginActivity directly also ends on MainActivity, because the stored credentials
        // sign in automatically.
        assertTrue("the sign-in screen signs in again by itself", Start.follow(new Intent(app, LoginActivity.class)) instanceof MainActivity);
    }

    @Test
    public void toolbarGrowsByTheStatusBarOnce() throws Exception {
        View toolbar = Start.signIn("ana", "ana123").findViewById(R.id.toolbar);
        // A status-bar inset of 24 pixels at the top and nothing on the other sides.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0)).build();
        ViewCompat.dispatchApplyWindowInsets(toolbar, insets);
        int height = toolbar.getLayoutParams().height;
        // The same insets are dispatched a second time on purpose. The toolbar must grow by the
        // inset only once: if the first pass gives a height of h plus 24, the second must not give
        // h plus 48.
        ViewCompat.dispatchApplyWindowInsets(toolbar, insets);
        assertEquals(height, toolbar.getLayoutParams().height);
    }

    @Test
    public void menuShowsStandInEntriesBadgesAndTopButtons() throws Exception {
        Activity main = Start.signIn("ana", "ana123");
        Map<String, String> items = items(main);

        // Some entries must be present and others absent, so the menu's filtering of entries by
        // the school's configuration is checked from both sides.
        assertTrue(items.keySet().containsAll(Arrays.asList("Rotina diária", "Avisos do professor", "Documentos", "Cantina", "Unicef")));
        for (String gone : Arrays.asList("Site da escola", "Facebook", "Instagram", "Novo App da Escola", "Filho sem fila iOS", "Configurações")) {
            assertFalse(gone, items.containsKey(gone));
        }
        // An empty string here means the item's badge is hidden, not that its count is zero.
        assertEquals("", items.get("Simulados"));
        for (int button : new int[] {R.id.facebook_button, R.id.instagram_button, R.id.site_button}) {
            assertTrue(main.findViewById(button).isShown());
        }
        // Loading the menu also stores the school's label texts and configuration, which other
        // screens read from shared preferences.
        assertEquals("Avisos do professor", new LabelResourceStorage(app).get("teacher_title"));
        assertTrue(new SchoolConfigStorage(app).getSchoolConfig().blockSendPedagogicalNotice);

        // The badge text is the unread count. After user 1 is added to notice 1's readBy list on
        // Backend, reopening the menu must show one less; for example, 3 becomes 2.
        int unread = Integer.parseInt(items.get("Avisos do professor"));
        Backend.find("notices", "Id", 1).getAsJsonArray("readBy").add(1);
        main = Start.follow(new Intent(app, MainActivity.class));
        assertEquals(String.valueOf(unread - 1), items(main).get("Avisos do professor"));
    }

    @Test
    public void menuLinksAskThenOpenTheBrowserOrTheWebView() throws Exception {
        Activity main = Start.signIn("ana", "ana123");

        // A link item first shows a dialog titled for redirection and starts nothing until the
        // positive button is pressed.
        item(main, "Unicef").performClick();
        AlertDialog dialog = (AlertDialog) Start.dialog(main);
        assertEquals("Redirecionamento", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        // Confirming opens the item's address with ACTION_VIEW, leaving it to whichever app
        // handles the link.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://unicef.example/", browser.getDataString());

        // This entry also asks first, but then opens WebViewActivity inside the app, flagged with
        // IS_CASHLESS.
        item(main, "Cantina").performClick();
        ((AlertDialog) Start.dialog(main)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        Intent webView = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertTrue(webView.getBooleanExtra(WebViewActivity.IS_CASHLESS, false));

        // The site button at the top opens its address directly, with no dialog confirmed in
        // between.
        main.findViewById(R.id.site_button).performClick();
        Start.settle();
        assertEquals("https://escola.example/chacaraklabin", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
