/*
 * Checks that the payments entry of the main menu starts a FlutterActivity on the list_of_charges
 * route. The activity is given the session cookie, the API URL from the assets properties with the
 * school's API path appended, the primary colour and the Android version. The PollScreens helpers
 * sign in, tap the entry and read back what the started screen shows, and that text is compared
 * against values taken from the main screen.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.welronor.agendatellme.util.AssetsFileReader;
import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class ChargesTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void chargesEntryOpensTheChargesScreenWithTheSessionAndBaseUrl() {
        MainActivity main = PollScreens.signIn("ana", "ana123");
        PollScreens.click(main, "Pagamentos");

        String shown = PollScreens.shown(PollScreens.next(main, FlutterActivity.class));
        assertEquals("route: /list_of_charges\ngetCookie: " + main.getCookies().getValue()
                + "\ngetBaseUrl: " + AssetsFileReader.getApiProperties(main).getProperty("apiUrl")
                + "/maplebearchacaraklabin/api/\ngetPrimaryColor: " + main.getPrimaryColor()
                + "\ngetAndroidVersion: 35", shown);
    }
}
