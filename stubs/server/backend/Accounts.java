/*
 * Part of the backend stand-in (see Backend): sign-in with user and password (per school for the
 * container app), with a sign-in token, or through the LEX and Hub login pages; the installation check,
 * the push token, the terms flag and the password change. A user is held by the installation that
 * signed in last; another installation gets 418 until it signs in with ShouldForceNewDevice=true.
 * The LEX page hands back a one-use code for the PKCE exchange, the Hub page a one-use sign-in token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

final class Accounts {

    private Accounts() {}

    static void routes() {
        Backend.open("POST v2/auth", Accounts::signIn);
        Backend.route("GET v2/authentication/checkInstallation", Accounts::checkInstallation);
        Backend.route("POST PushToken", Accounts::savePushToken);
        Backend.route("DELETE PushToken", call -> dropPushToken(call.user, call.installation));
        Backend.route("GET v2/terms/get-accepted-terms", call -> call.json(call.user.get("TermsAccepted")));
        Backend.route("POST v2/terms", call -> call.user.addProperty("TermsAccepted", true));
        Backend.open("POST v2/auth/token", Accounts::tokenSignIn);
        Backend.open("GET v2/auth/lex-oidc", call -> loginPage(call, "LEX", "lex-oidc/authorize", null));
        Backend.open("POST v2/auth/lex-oidc/authorize", Accounts::lexAuthorize);
        Backend.open("POST v2/auth/lex-oidc", Accounts::lexSignIn);
        Backend.open("GET v2/auth/hub-login", call -> loginPage(call, "Hub", "hub-login", null));
        Backend.open("POST v2/auth/hub-login", Accounts::hubAuthorize);
        Backend.route("PUT Password", Accounts::changePassword);
    }

    /**
     * v2/auth, also with the School to sign into: the school the call is sent to (the container) takes
     * the users of every school, another one only its own.
     */
    static void signIn(Call call) {
        String login = call.param("UserName");
        String password = call.param("Password");
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            call.json(400, Call.modelState("", "Informe o usuário e a senha."));
            return;
        }
        JsonObject user = Backend.user(login, password);
        String school = call.param("School");
        if (user == null || school != null && !school.equalsIgnoreCase(Backend.segments(call.path)[0])
                && !school.equalsIgnoreCase(schoolOf(user).get("ShortName").getAsString())) {
            call.status(401);
            return;
        }
        String installation = call.param("Installation");
        String holder = Backend.string(user, "Installation");
        if (holder != null && !holder.equals(installation) && !"true".equalsIgnoreCase(call.param("ShouldForceNewDevice"))) {
            call.status(418);
            return;
        }
        signedIn(call, user, installation);
    }

    /** The user's school (SchoolData) and name (DataUserLogin), with the session cookie. */
    static void signedIn(Call call, JsonObject user, String installation) {
        user.addProperty("Installation", installation);
        // Not HttpOnly: with a CookieHandler installed, the JDK's HttpURLConnection (the app's client under
        // Robolectric) blanks HttpOnly cookies out of getHeaderFields(), where the app reads them.
        call.header("Set-Cookie", ".ASPXAUTH=" + Backend.openSession(user, installation) + "; Path=/");
        JsonObject reply = schoolOf(user).deepCopy();
        reply.add("UserFullName", user.get("FullName"));
        call.json(reply);
    }

    static JsonObject schoolOf(JsonObject user) {
        String school = Backend.string(user, "School");
        return school == null ? Backend.school() : Backend.school(school);
    }

    /** v2/auth/token: a sign-in token of the Hub page or of a link ("login;secret", sent URL-encoded), used once. */
    static void tokenSignIn(Call call) {
        JsonObject token = Backend.find("signInTokens", "Token", call.param("token"));
        if (token == null || !Objects.equals(token.get("School").getAsString(), call.param("schoolName"))) {
            call.status(401);
            return;
        }
        Backend.list("signInTokens").remove(token);
        signedIn(call, Backend.find("users", "Id", token.get("UserId")), call.param("Installation"));
    }

    /** GET v2/auth/lex-oidc and GET v2/auth/hub-login: a plain login page whose form posts to action with the page's own parameters. */
    static void loginPage(Call call, String title, String action, String error) {
        StringBuilder page = new StringBuilder("<html><body><h1>").append(title).append("</h1>");
        if (error != null) {
            page.append("<p>").append(error).append("</p>");
        }
        page.append("<form method=\"post\" action=\"").append(action).append("\">");
        for (String name : new String[]{"redirect_uri", "code_challenge", "code_challenge_method"}) {
            if (call.param(name) != null) {
                page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                        .append(call.param(name)).append("\">");
            }
        }
        call.bytes("text/html; charset=utf-8", page.append("<input name=\"UserName\"><input type=\"password\" name=\"Password\">")
                .append("<button>Entrar</button></form></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The user that the page's form names, or null after showing the page again with the error. */
    static JsonObject pageUser(Call call, String title, String action) {
        JsonObject user = Backend.user(call.param("UserName"), call.param("Password"));
        if (user == null) {
            loginPage(call, title, action, "Usuário ou senha inválidos.");
        }
        return user;
    }

    /** POST v2/auth/lex-oidc/authorize, the LEX page's form: redirects to redirect_uri with a code bound to the user, the challenge and the redirect_uri. */
    static void lexAuthorize(Call call) {
        if (!"S256".equals(call.param("code_challenge_method"))) {
            call.json(400, Call.modelState("code_challenge_method", "Use S256."));
            return;
        }
        JsonObject user = pageUser(call, "LEX", "authorize");
        if (user != null) {
            JsonObject code = new JsonObject();
            code.addProperty("Code", UUID.randomUUID().toString().replace("-", ""));
            code.add("UserId", user.get("Id"));
            code.addProperty("Challenge", call.param("code_challenge"));
            code.addProperty("RedirectUri", call.param("redirect_uri"));
            Backend.add("lexCodes", code);
            call.status(302);
            call.header("Location", code.get("RedirectUri").getAsString() + "?code=" + code.get("Code").getAsString());
        }
    }

    /** POST v2/auth/lex-oidc: the code, used once, signs in only with its redirect_uri and the verifier of its challenge. */
    static void lexSignIn(Call call) throws Exception {
        JsonObject code = Backend.find("lexCodes", "Code", call.param("code"));
        Backend.list("lexCodes").remove(code);
        String verifier = call.param("code_verifier");
        if (code == null || verifier == null || !code.get("RedirectUri").getAsString().equals(call.param("redirect_uri"))
                || !code.get("Challenge").getAsString().equals(Base64.getUrlEncoder().withoutPadding().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII))))) {
            // The screen reads this error by its lower-case names.
            JsonArray messages = new JsonArray();
            messages.add("Código de autorização inválido.");
            JsonObject state = new JsonObject();
            state.add("", messages);
            JsonObject error = new JsonObject();
            error.add("modelState", state);
            call.json(400, error);
            return;
        }
        signedIn(call, Backend.find("users", "Id", code.get("UserId")), call.param("Installation"));
    }

    /** POST v2/auth/hub-login, the Hub page's form: redirects to the token address that the app catches, with a new sign-in token. */
    static void hubAuthorize(Call call) {
        JsonObject user = pageUser(call, "Hub", "hub-login");
        if (user != null) {
            JsonObject token = new JsonObject();
            token.addProperty("Token", user.get("UserName").getAsString() + ";" + UUID.randomUUID().toString().replace("-", ""));
            token.add("UserId", user.get("Id"));
            token.add("School", schoolOf(user).get("ShortName"));
            Backend.add("signInTokens", token);
            call.status(302);
            call.header("Location", "/oauth/v1/hub-login-token?token=" + URLEncoder.encode(token.get("Token").getAsString(),
                    StandardCharsets.UTF_8) + "&schoolName=" + token.get("School").getAsString());
        }
    }

    /** PUT Password: the current password must be right and the new one match its confirmation. */
    static void changePassword(Call call) {
        String password = call.param("NewPassword");
        if (!call.user.get("Password").getAsString().equals(call.param("Password"))) {
            call.json(400, Call.modelState("model.Password", "Senha atual incorreta."));
        } else if (password == null || password.isEmpty()) {
            call.json(400, Call.modelState("model.NewPassword", "Informe a nova senha."));
        } else if (!password.equals(call.param("NewPasswordConfirm"))) {
            call.json(400, Call.modelState("model.NewPasswordConfirm", "A confirmação não confere com a nova senha."));
        } else {
            call.user.addProperty("Password", password);
        }
    }

    /** v2/authentication/checkInstallation: 418 when another installation has signed in as this user since. */
    static void checkInstallation(Call call) {
        String installation = call.param("installation");
        String holder = Backend.string(call.user, "Installation");
        if (holder != null && !holder.equals(installation == null ? call.installation : installation)) {
            call.status(418);
            return;
        }
        call.json(true);
    }

    /** POST PushToken: keeps one push token per user and installation. */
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

    /** DELETE PushToken: drops the user's token on this installation. */
    static void dropPushToken(JsonObject user, String installation) {
        for (Iterator<JsonElement> tokens = Backend.list("pushTokens").iterator(); tokens.hasNext(); ) {
            JsonObject token = tokens.next().getAsJsonObject();
            if (token.get("UserId").equals(user.get("Id")) && Objects.equals(Backend.string(token, "Installation"), installation)) {
                tokens.remove();
            }
        }
    }
}
