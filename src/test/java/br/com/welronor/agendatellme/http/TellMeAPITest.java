package br.com.welronor.agendatellme.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import br.com.welronor.agendatellme.entities.UserCredentials;

@RunWith(RobolectricTestRunner.class)
public class TellMeAPITest {

    private static String basic(String pair) {
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void basicAuthorizationDropsSchoolPrefixIsKeptUntilCookiesAreClearedAndSkipsTokens() {
        Context app = RuntimeEnvironment.getApplication();
        TellMeAPI api = new TellMeAPI(app);

        assertEquals(basic("ana:ação1"), api.createAuthorization(new UserCredentials("escola/ana", "ação1", "escola", null, null, null, "")));
        assertEquals(basic("ana:ação1"), api.createAuthorization(new UserCredentials("bruno", "bruno123")));
        api.clearCookies();
        assertEquals(basic("bruno:bruno123"), api.createAuthorization(new UserCredentials("bruno", "bruno123")));
        api.clearCookies();
        assertEquals("", api.createAuthorization(new UserCredentials("ana", "ana123", "escola", "ana;token", null, null, "")));
    }
}
