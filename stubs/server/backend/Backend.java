/*
 * Stand-in for the school backend that the app calls (not the real service): a small HTTP/1.1 server
 * on 127.0.0.1 that serves {school}/api/... from its own data file, /backend/data.json. Each area
 * class registers its routes in the static block below with one line; its data is a section of
 * data.json, and what the app posts is stored in the same sections until reset() reloads the file.
 * It reads the socket itself (see Call) because the app sends unencoded spaces in its URLs and reads
 * the "Set-Cookie" header by its exact name, which the JDK's HttpServer does not allow for.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Backend {

    public static final int PORT = 18080;
    static final String ACCESSOR = "api";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one call; the route's path parameters are in the call. */
    interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean guarded;
        final Handler handler;

        Route(String route, boolean guarded, Handler handler) {
            String[] parts = route.split(" ", 2);
            this.method = parts[0];
            this.pattern = segments(parts[1]);
            this.guarded = guarded;
            this.handler = handler;
        }

        /** Matches ignoring case; {name} segments are stored in the call as path parameters. */
        boolean matches(String method, String[] path, Call call) {
            if (!this.method.equals(method) || pattern.length != path.length) {
                return false;
            }
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (pattern[i].startsWith("{")) {
                    found.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
                } else if (!pattern[i].equalsIgnoreCase(path[i])) {
                    return false;
                }
            }
            call.pathParams.putAll(found);
            return true;
        }
    }

    private static final class Session {
        final JsonObject user;
        final String installation;

        Session(JsonObject user, String installation) {
            this.user = user;
            this.installation = installation;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static ServerSocket server;
    private static JsonObject data;

    static {
        Accounts.routes();
        MainMenu.routes();
        Timelines.routes();
        Calendar.routes();
        Messages.routes();
        Media.routes();
        Polls.routes();
        Contracts.routes();
    }

    private Backend() {}

    /** A route that needs a signed-in user (401 without one), e.g. "GET v2/Menu". */
    static void route(String route, Handler handler) {
        ROUTES.add(new Route(route, true, handler));
    }

    /** A route open without a session, such as the sign-in. */
    static void open(String route, Handler handler) {
        ROUTES.add(new Route(route, false, handler));
    }

    /** Starts the server once on PORT (or the system property backend.port) with fresh data. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        reset();
        try {
            server = new ServerSocket(Integer.getInteger("backend.port", PORT), 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerSocket listening = server;
        daemon(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "backend");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server = null;
        }
    }

    /** Reloads data.json and ends every session, dropping whatever the app posted. */
    public static synchronized void reset() {
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("/backend/data.json"),
                StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SESSIONS.clear();
    }

    /** The live data, for tests to read what was stored. */
    public static synchronized JsonObject data() {
        return data;
    }

    /** A section of the data; a missing one is created empty so that posts can be stored in it. */
    public static synchronized JsonArray list(String section) {
        if (!data.has(section)) {
            data.add(section, new JsonArray());
        }
        return data.getAsJsonArray(section);
    }

    /** The first item of a section whose field has the given value, or null. */
    public static synchronized JsonObject find(String section, String field, Object value) {
        for (JsonElement element : list(section)) {
            JsonObject item = element.getAsJsonObject();
            if (String.valueOf(value).equals(string(item, field))) {
                return item;
            }
        }
        return null;
    }

    /** Stores a posted item in a section under the next free Id. */
    static JsonObject add(String section, JsonObject item) {
        int id = 0;
        for (JsonElement element : list(section)) {
            id = Math.max(id, element.getAsJsonObject().get("Id").getAsInt());
        }
        item.addProperty("Id", id + 1);
        list(section).add(item);
        return item;
    }

    /** A field as text, or null when it is missing or null. */
    static String string(JsonObject item, String field) {
        JsonElement value = item.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonObject school() {
        return data.getAsJsonObject("school");
    }

    /** The school with that ShortName: the app's own or one of "schools" (signed into from it), or null. */
    static JsonObject school(String shortName) {
        return school().get("ShortName").getAsString().equalsIgnoreCase(shortName) ? school() : find("schools", "ShortName", shortName);
    }

    /** The user with that login ("school/login" accepted) and password, or null. */
    static JsonObject user(String login, String password) {
        if (login == null || password == null) {
            return null;
        }
        String prefix = school().get("ShortName").getAsString() + "/";
        if (login.startsWith(prefix)) {
            login = login.substring(prefix.length());
        }
        JsonObject user = find("users", "UserName", login);
        return user != null && user.get("Password").getAsString().equals(password) ? user : null;
    }

    /** Opens a session and gives the value of its .ASPXAUTH cookie. */
    static String openSession(JsonObject user, String installation) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, new Session(user, installation));
        return token;
    }

    /** Signs the call in by its Basic Authorization header, else by its .ASPXAUTH cookie. */
    private static boolean signIn(Call call) {
        String[] basic = call.basicCredentials();
        JsonObject user = basic == null ? null : user(basic[0], basic[1]);
        if (user != null) {
            call.user = user;
            call.installation = call.header("Installation");
            return true;
        }
        for (String token : call.cookies(".ASPXAUTH")) {
            Session session = SESSIONS.get(token);
            if (session != null) {
                call.user = session.user;
                String installation = call.header("Installation");
                call.installation = installation == null || installation.isEmpty() ? session.installation : installation;
                return true;
            }
        }
        return false;
    }

    static String[] segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    /** Answers one request per connection. */
    private static void serve(Socket socket) {
        try (socket) {
            Call call = new Call(new BufferedInputStream(socket.getInputStream()));
            try {
                synchronized (Backend.class) {
                    dispatch(call);
                }
            } catch (Exception e) {
                e.printStackTrace();
                call.json(500, e.toString());
            }
            call.send(socket.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Paths are /{school}/api/{route}; empty segments, as in api//v2/..., are skipped. */
    private static void dispatch(Call call) throws Exception {
        String[] path = segments(call.path);
        if (path.length < 2 || school(path[0]) == null || !path[1].equalsIgnoreCase(ACCESSOR)) {
            call.status(404);
            return;
        }
        String[] route = new String[path.length - 2];
        System.arraycopy(path, 2, route, 0, route.length);
        for (Route candidate : ROUTES) {
            if (candidate.matches(call.method, route, call)) {
                if (candidate.guarded && !signIn(call)) {
                    call.status(401);
                    return;
                }
                candidate.handler.handle(call);
                return;
            }
        }
        call.status(404);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getLocalPort() + "/"
                + school().get("ShortName").getAsString() + "/" + ACCESSOR + "/");
        Thread.currentThread().join();
    }
}
