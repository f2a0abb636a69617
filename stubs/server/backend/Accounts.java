/*
 * Part of the backend stand-in (see Backend): sign-in with user and password, the installation check,
 * the push token and the terms flag. A user is held by the installation that signed in last; another
 * installation gets 418 until it signs in with ShouldForceNewDevice=true.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Objects;

final class Accounts {

    private Accounts() {}

    static void routes() {
        Backend.open("POST v2/auth", Accounts::signIn);
        Backend.route("GET v2/authentication/checkInstallation", Accounts::checkInstallation);
        Backend.route("POST PushToken", Accounts::savePushToken);
        Backend.route("DELETE PushToken", call -> dropPushToken(call.user, call.installation));
        Backend.route("GET v2/terms/get-accepted-terms", call -> call.json(call.user.get("TermsAccepted")));
        Backend.route("POST v2/terms", call -> call.user.addProperty("TermsAccepted", true));
    }

    /** E1: the school (SchoolData) and the user's name (DataUserLogin), with the session cookie. */
    static void signIn(Call call) {
        String login = call.param("UserName");
        String password = call.param("Password");
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            call.json(400, Call.modelState("", "Informe o usuário e a senha."));
            return;
        }
        JsonObject user = Backend.user(login, password);
        if (user == null) {
            call.status(401);
            return;
        }
        String installation = call.param("Installation");
        String holder = Backend.string(user, "Installation");
        if (holder != null && !holder.equals(installation) && !"true".equalsIgnoreCase(call.param("ShouldForceNewDevice"))) {
            call.status(418);
            return;
        }
        user.addProperty("Installation", installation);
        // Not HttpOnly: with a CookieHandler installed, the JDK's HttpURLConnection (the app's client under
        // Robolectric) blanks HttpOnly cookies out of getHeaderFields(), where the app reads them.
        call.header("Set-Cookie", ".ASPXAUTH=" + Backend.openSession(user, installation) + "; Path=/");
        JsonObject reply = Backend.school().deepCopy();
        reply.add("UserFullName", user.get("FullName"));
        call.json(reply);
    }

    /** E7: 418 when another installation has signed in as this user since. */
    static void checkInstallation(Call call) {
        String installation = call.param("installation");
        String holder = Backend.string(call.user, "Installation");
        if (holder != null && !holder.equals(installation == null ? call.installation : installation)) {
            call.status(418);
            return;
        }
        call.json(true);
    }

    /** E8: keeps one push token per user and installation. */
    static void savePushToken(Call call) {
        String installation = call.param("Installation");
        if (installation == null || installation.isEmpty()) {
            installation = call.installation;
        }
        dropPushToken(call.user, installation);
        JsonObject token = new JsonObject();
        token.add("UserId", call.user.get("Id"));
        token.addProperty("Installation", installation);
        token.addProperty("PushToken", call.param("pushToken"));
        token.addProperty("DeviceType", call.param("DeviceType"));
        Backend.add("pushTokens", token);
    }

    /** E9: drops the user's token on this installation. */
    static void dropPushToken(JsonObject user, String installation) {
        for (Iterator<JsonElement> tokens = Backend.list("pushTokens").iterator(); tokens.hasNext(); ) {
            JsonObject token = tokens.next().getAsJsonObject();
            if (token.get("UserId").equals(user.get("Id")) && Objects.equals(Backend.string(token, "Installation"), installation)) {
                tokens.remove();
            }
        }
    }
}
