/*
 * Checks TellMeAPI on a Robolectric application: how it builds the Basic authorization header from
 * stored credentials, how it reports a request that cannot be opened, and how it stores a cookie
 * that has no address.
 */
package br.com.welronor.agendatellme.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;

@RunWith(RobolectricTestRunner.class)
public class TellMeAPITest {

    /**
     * Encodes the pair in ISO-8859-1, so each accented character of "ação1" becomes a single byte.
     */
    private static String basic(String pair) {
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void basicAuthorizationDropsSchoolPrefixIsKeptUntilCookiesAreClearedAndSkipsTokens() {
        Context app = RuntimeEnvironment.getApplication();
        TellMeAPI api = new TellMeAPI(app);

        // The school prefix and slash are dropped from the user name before the header is built.
        assertEquals(basic("ana:ação1"), api.createAuthorization(new UserCredentials("escola/ana", "ação1", "escola", null, null, null, "")));
        // The header from the first call is kept even when other credentials are given, until
        // clearCookies runs.
        assertEquals(basic("ana:ação1"), api.createAuthorization(new UserCredentials("bruno", "bruno123")));
        api.clearCookies();
        assertEquals(basic("bruno:bruno123"), api.createAuthorization(new UserCredentials("bruno", "bruno123")));
        api.clearCookies();
        // Credentials that carry a token give an empty header.
        assertEquals("", api.createAuthorization(new UserCredentials("ana", "ana123", "escola", "ana;token", null, null, "")));
    }

    @Test
    public void requestThatCannotBeOpenedIsReportedAsAFailure() {
        List<Integer> failures = new ArrayList<>();
        // The address has no scheme, so the request cannot be opened, and the handler gets
        // onFailure with status 0.
        new TellMeAPI(RuntimeEnvironment.getApplication()).getOutsideApi("www.example.com", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                failures.add(statusCode);
            }
        });
        Start.await(() -> !failures.isEmpty());
        assertEquals(Collections.singletonList(0), failures);
    }

    @Test
    public void cookieSavedWithoutAnAddressLeavesTheLookupsWorking() throws Exception {
        TellMeAPI api = new TellMeAPI(RuntimeEnvironment.getApplication());
        // The cookie is saved with a null URI.
        api.saveCookie(null, new HttpCookie("Profile", "ana"));

        // A lookup for the base URL must still work and must give an empty Cookie list.
        assertEquals(Collections.emptyList(), CookieHandler.getDefault().get(URI.create(api.getBaseUrl()), Collections.emptyMap()).get("Cookie"));
    }
}
