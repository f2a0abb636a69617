package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;

public class AccountsSignInTest extends AccountsScreens {

    /** Opens the main screen and gives its menu once it has loaded. */
    private RecyclerView menu(Intent main) {
        // The menu only fills once the main screen's data call has answered with the signed-in
        // credentials, so a filled menu shows the sign-in worked end to end.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView menu = screen.findViewById(R.id.recycler_view);
        waitFor(() -> menu.getAdapter().getItemCount() > 0);
        return menu;
    }

    private UserCredentials credentials() {
        return new UserCredentialsStorage(app).getUserCredentials();
    }

    @Test
    public void containerSignInRetargetsTheUsersSchool() {
        config.setProperty("isContainer", "true");

        Intent main = signIn("diego", "diego123");

        assertEquals("maplebearmorumbi", credentials().getSchool());
        assertEquals("maplebearmorumbi", new ContainerStorage(app).get(ContainerStorage.SCHOOL_NAME_KEY));
        // The menu's context is the main screen, an ApiActivity, whose base URL must now point at
        // diego's school.
        assertTrue(((ApiActivity) menu(main).getContext()).getBaseUrl().endsWith("/maplebearmorumbi/api/"));
    }

    /** Waits until the sign-in screen shows the authentication error. */
    private static void refused(LoginActivity login) {
        // String.valueOf turns a null error into "null", so the wait simply goes on until the
        // exact authentication message appears.
        TextInputLayout password = login.findViewById(R.id.password_field_layout);
        waitFor(() -> login.getString(R.string.error_authentication).equals(String.valueOf(password.getError())));
    }

    @Test
    public void savedContainerLoginSignsInToItsOwnSchool() {
        config.setProperty("isContainer", "true");
        // The saved login names a school other than ana's, and opening the sign-in screen with it
        // saved is expected to end in the authentication error.
        new UserCredentialsStorage(app).saveUserCredentials("ana", "ana123", "maplebearmorumbi", "pt-BR", "Maple Bear Morumbi");

        refused(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    @Test
    public void badRequestWithoutFieldErrorsShowsTheSignInError() throws Exception {
        // A 400 with an HTML body carries no field errors, which the screen is expected to show as
        // the LEX authentication error.
        proxyAnswering(400, "<html><body>Bad Request</body></html>");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Start.signIn(login, "ana", "ana123");
        TextInputLayout password = login.findViewById(R.id.password_field_layout);
        waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_authentication_lex), password.getError());
    }

    /** Signs in on the LEX page the screen loaded, and gives the address the page redirects to. */
    private String lexPageSignIn(AuthenticationActivity screen) throws Exception {
        // Splits the loaded address into the page and its query, then posts that query back with
        // the user and password to the page's authorize path, expecting a 302.
        String[] page = shadowOf(webView(screen)).getLastLoadedUrl().split("\\?");
        return submit(page[0] + "/authorize", page[1] + "&UserName=ana&Password=ana123");
    }

    @Test
    public void lexCodeSignsInWithItsVerifierOnly() throws Exception {
        // The configured school is hellomaplebear, yet the LEX user is expected to land on
        // maplebearchacaraklabin.
        api.setProperty("school", "hellomaplebear");
        config.setProperty("hasIntegrationLex", "true");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_lex_integration_button).performClick();
        ActivityController<AuthenticationActivity> lex =
                Robolectric.buildActivity(AuthenticationActivity.class, started(AuthenticationActivity.class)).setup();
        // A second authentication screen, not the one that opened the LEX page, receives a valid
        // code by intent; it is expected to refuse it with a toast and return to sign-in.
        ActivityController<AuthenticationActivity> other = Robolectric.buildActivity(AuthenticationActivity.class).setup();

        other.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(lexPageSignIn(lex.get()))));
        started(LoginActivity.class);
        assertEquals("Código de autorização inválido.", ShadowToast.getTextOfLatestToast());

        WebView web = webView(lex.get());
        // A fresh code goes through the LEX screen's own web client. The redirect it starts has to
        // resolve to AuthenticationActivity, the app's handler for that address, and is then
        // delivered to the same screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, lexPageSignIn(lex.get()));
        Intent redirect = started(null);
        assertEquals(AuthenticationActivity.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        lex.newIntent(redirect);
        Intent main = started(MainActivity.class);

        assertEquals("LEX", credentials().getLoginExternal());
        assertEquals("Ana Paula Souza", credentials().getUserName());
        assertEquals("maplebearchacaraklabin", credentials().getSchool());
        menu(main);
    }

    /** Signs in on the Hub page and gives the token address it redirects to. */
    private String hubPageSignIn(String page) throws Exception {
        // The Hub page redirects to a path, so the API address is put in front of it to give a
        // full token address.
        return api.getProperty("apiUrl") + submit(page.split("\\?")[0], "UserName=carla&Password=carla123");
    }

    @Test
    public void hubTokenIsHandedToTheSignInScreen() throws Exception {
        config.setProperty("hasIntegrationHub", "true");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_hub_integration_button).performClick();
        AuthenticationHubActivity hub = Robolectric.buildActivity(AuthenticationHubActivity.class,
                started(AuthenticationHubActivity.class)).setup().get();
        WebView web = webView(hub);

        // Handing the token address to the Hub screen's web client starts the sign-in screen, and
        // setting that screen up completes the sign-in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, hubPageSignIn(shadowOf(web).getLastLoadedUrl()));
        Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup();
        Intent main = started(MainActivity.class);

        assertEquals("agendatellme.action.LOGIN_HUB", credentials().getLoginExternal());
        assertEquals("carla", credentials().getUserName());
        assertEquals("maplebearchacaraklabin", credentials().getSchool());
        menu(main);
    }

    @Test
    public void linkTokenSignsInOnce() throws Exception {
        Uri token = Uri.parse(hubPageSignIn(api.getProperty("apiUrl") + "/maplebearchacaraklabin/api/v2/auth/hub-login"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("agendatellme://login?" + token.getEncodedQuery()));
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Robolectric.buildActivity(LoginActivity.class, link).setup();
        menu(started(MainActivity.class));
        assertEquals("carla", credentials().getUserName());

        // Opening the same link a second time is refused, because the token only works once.
        refused(Robolectric.buildActivity(LoginActivity.class, link).setup().get());
    }
}
