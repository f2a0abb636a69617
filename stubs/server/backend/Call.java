/*
 * Part of the backend stand-in (see Backend): one call, the request as the app sends it and the reply
 * that its route sets. The request line is taken whole, spaces in the query included. Parameters
 * come from the query string and, for a form body, from the body; they are split on '&' and the
 * first '=' and URL-decoded. Names are matched ignoring case.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Call {

    static final int PAGE_SIZE = 10;

    final String method;
    final String path;
    final Map<String, String> pathParams = new HashMap<>();
    final byte[] body;
    /** The signed-in user and the installation, set by Backend on guarded routes. */
    JsonObject user;
    String installation;

    private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> replyHeaders = new ArrayList<>();
    private int status = 200;
    private String contentType;
    private byte[] reply;

    Call(InputStream input) throws IOException {
        String line = line(input);
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        method = line.substring(0, line.indexOf(' '));
        for (String header = line(input); !header.isEmpty(); header = line(input)) {
            int colon = header.indexOf(':');
            headers.computeIfAbsent(header.substring(0, colon).trim(), name -> new ArrayList<>())
                    .add(header.substring(colon + 1).trim());
        }
        String length = header("Content-Length");
        body = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(input).readFully(body);
        int question = target.indexOf('?');
        path = question < 0 ? target : target.substring(0, question);
        parse(question < 0 ? null : target.substring(question + 1));
        String type = header("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** One line of the request head, in UTF-8, without its CRLF. */
    private static String line(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = input.read(); b != '\n'; b = input.read()) {
            if (b < 0) {
                throw new IOException("request cut short");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private void parse(String pairs) {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            } else if (!pair.isEmpty()) {
                params.put(decode(pair), "");
            }
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    String param(String name) {
        return params.get(name);
    }

    int intParam(String name, int otherwise) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value.trim());
    }

    String path(String name) {
        return pathParams.get(name);
    }

    String header(String name) {
        List<String> values = headers.get(name);
        return values == null ? null : values.get(0);
    }

    /** Every value of the named cookie in the Cookie headers, quotes removed. */
    List<String> cookies(String name) {
        List<String> values = new ArrayList<>();
        List<String> cookieHeaders = headers.get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String cookie : header.split("[;,]")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(name)) {
                        values.add(pair[1].replace("\"", ""));
                    }
                }
            }
        }
        return values;
    }

    /** User and password of a Basic Authorization header, or null. */
    String[] basicCredentials() {
        String authorization = header("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.ISO_8859_1);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /** Whether the signed-in user may see an item: one with no studentId, or one of the user's students. */
    boolean sees(JsonObject item) {
        return !item.has("studentId") || user.getAsJsonArray("Students").contains(item.get("studentId"));
    }

    /** Whether the signed-in user's Id is in the item's readBy list. */
    boolean hasRead(JsonObject item) {
        return item.has("readBy") && item.getAsJsonArray("readBy").contains(user.get("Id"));
    }

    /** The page of a list that the page parameter asks for (from 0), or all of it without one. */
    JsonArray page(JsonArray items) {
        int page = intParam("page", -1);
        if (page < 0) {
            return items;
        }
        JsonArray slice = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++) {
            slice.add(items.get(i));
        }
        return slice;
    }

    void status(int status) {
        this.status = status;
    }

    void header(String name, String value) {
        replyHeaders.add(name + ": " + value);
    }

    /** Replies with the object (a JsonElement, a string, a boolean...) as JSON. */
    void json(Object value) {
        contentType = "application/json; charset=utf-8";
        reply = Backend.GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    /** Replies with a file's content as it is. */
    void bytes(String contentType, byte[] content) {
        this.contentType = contentType;
        reply = content;
    }

    void json(int status, Object value) {
        this.status = status;
        json(value);
    }

    /** The ErrorModel / ErrorSchoolData body that the app shows: a message per field ("" for the form). */
    static JsonObject modelState(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject state = new JsonObject();
        state.add(field, messages);
        JsonObject error = new JsonObject();
        error.addProperty("Message", message);
        error.add("ModelState", state);
        return error;
    }

    void send(OutputStream output) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status < 400 ? " OK" : " Error");
        for (String header : replyHeaders) {
            head.append("\r\n").append(header);
        }
        if (contentType != null) {
            head.append("\r\nContent-Type: ").append(contentType);
        }
        byte[] content = reply == null ? new byte[0] : reply;
        head.append("\r\nContent-Length: ").append(content.length).append("\r\nConnection: close\r\n\r\n");
        output.write(head.toString().getBytes(StandardCharsets.UTF_8));
        output.write(content);
        output.flush();
    }
}
