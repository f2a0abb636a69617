package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.util.AssetsFileReader;

/**
 * Base of the account tests: the backend stand-in with fresh data, the settings a test changes
 * (restored after it), and the steps a user takes on the screens.
 */
public abstract class AccountsScreens extends CalendarScreens {
    protected final Context app = RuntimeEnvironment.getApplication();
    protected Properties api;
    protected Properties config;
    private Properties savedApi;
    private Properties savedConfig;
    private HttpServer proxy;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
        api = AssetsFileReader.getApiProperties(app);
        config = AssetsFileReader.getConfigProperties(app);
        savedApi = (Properties) api.clone();
        savedConfig = (Properties) config.clone();
    }

    @After
    public void restoreSettings() {
        if (proxy != null) {
            proxy.stop(0);
        }
        api.clear();
        api.putAll(savedApi);
        config.clear();
        config.putAll(savedConfig);
    }

    /** Types the user and password on the sign-in screen opened by the intent, and gives the main screen it opens. */
    protected Intent signIn(Intent loginScreen, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get();
        ((TextView) login.findViewById(R.id.user_field)).setText(user);
        ((TextView) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return started(MainActivity.class);
    }

    protected Intent signIn(String user, String password) {
        return signIn(new Intent(app, LoginActivity.class), user, password);
    }

    /** Points the app at a proxy that answers every call with that status and body, as a failing one does. */
    protected void proxyAnswering(int status, String body) throws IOException {
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        proxy.start();
        api.setProperty("apiUrl", "http://127.0.0.1:" + proxy.getAddress().getPort());
    }

    protected static WebView webView(Activity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Posts a login page's form as a browser does, and gives the address it redirects to. */
    protected static String submit(String url, String form) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        page.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }
}
