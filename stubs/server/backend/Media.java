/*
 * Part of the backend stand-in (see Backend): the media gallery and the documents (section "media"
 * of data.json: folders and files, each with the area it belongs to, "contentType" "" for pictures
 * and "application/pdf" for documents, as the app asks for them), what each user has seen
 * ("checkedBy"), the two terms PDFs, the integration links and the files themselves, kept in
 * /backend/files/. Files are served without a session: the system DownloadManager sends none.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

final class Media {

    private static final String PICTURES = "";
    private static final String DOCUMENTS = "application/pdf";

    private Media() {}

    static void routes() {
        Backend.route("GET v2/mediaGroup/medias", Media::medias);
        Backend.route("POST v2/media/check/{id}", Media::check);
        Backend.route("POST v2/media/checkAll", Media::checkAll);
        Backend.route("GET v2/mediaGroup/checkNewMedias", call -> call.json(unseen(call, call.intParam("mediaGroupId", 0), null)));
        Backend.route("GET v2/integration/{partner}", Media::integration);
        Backend.open("GET v2/terms/get-privacy-terms", call -> file(call, "politica-de-privacidade.pdf"));
        Backend.open("GET v2/terms/get-terms-of-use", call -> file(call, "termos-de-uso.pdf"));
        Backend.open("GET files/{name}", call -> file(call, call.path("name")));
        MainMenu.UNREAD.put(7, call -> unseen(call, 0, PICTURES));
        MainMenu.UNREAD.put(30, call -> unseen(call, 0, DOCUMENTS));
    }

    /** v2/mediaGroup/medias: one folder of an area, filtered by message text, day and authors, a page at a time. */
    static void medias(Call call) {
        String area = call.param("contentType") == null ? PICTURES : call.param("contentType");
        int group = call.intParam("mediaGroupId", 0);
        String message = call.param("message");
        String date = call.param("date");
        List<String> authors = new ArrayList<>();
        for (int i = 0; call.param("authors[" + i + "]") != null; i++) {
            authors.add(call.param("authors[" + i + "]"));
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : Backend.list("media")) {
            JsonObject media = element.getAsJsonObject();
            if (!inFolder(call, media, group, area)
                    || message != null && !message.isEmpty() && !Backend.string(media, "Message").toLowerCase().contains(message.toLowerCase())
                    || date != null && !date.isEmpty() && !Backend.string(media, "date").startsWith(date.substring(0, 10))
                    || !authors.isEmpty() && !authors.contains(Backend.string(media, "authorId"))) {
                continue;
            }
            found.add(view(call, media));
        }
        call.json(call.page(found));
    }

    /** The media as the app reads it: links to its file, and new or unseen count for this user. */
    private static JsonObject view(Call call, JsonObject media) {
        JsonObject view = media.deepCopy();
        view.remove("checkedBy");
        if (media.get("IsDirectory").getAsBoolean()) {
            view.addProperty("CountTotalMediaUnchecked", unseen(call, media.get("Id").getAsInt(), null));
        } else {
            String link = "http://" + call.header("Host") + "/" + Backend.school().get("ShortName").getAsString() + "/"
                    + Backend.ACCESSOR + "/files/" + Backend.string(media, "file");
            view.addProperty("DonwloadLink", link);
            view.addProperty("PreviewLink", link);
            view.addProperty("IsNew", !checked(call, media));
        }
        return view;
    }

    private static boolean inFolder(Call call, JsonObject media, int group, String area) {
        return call.sees(media) && media.get("ParentId").getAsInt() == group
                && (area == null || area.equals(Backend.string(media, "contentType")));
    }

    private static boolean checked(Call call, JsonObject media) {
        return media.getAsJsonArray("checkedBy").contains(call.user.get("Id"));
    }

    /** Files in a folder and its subfolders (of one area, or any when null) that the user has not seen. */
    static int unseen(Call call, int group, String area) {
        int count = 0;
        for (JsonElement element : Backend.list("media")) {
            JsonObject media = element.getAsJsonObject();
            if (inFolder(call, media, group, area)) {
                count += media.get("IsDirectory").getAsBoolean() ? unseen(call, media.get("Id").getAsInt(), area)
                        : checked(call, media) ? 0 : 1;
            }
        }
        return count;
    }

    /** v2/media/check/{id}: the user has seen this file. */
    static void check(Call call) {
        JsonObject media = Backend.find("media", "Id", call.path("id"));
        if (media == null || !call.sees(media)) {
            call.status(404);
            return;
        }
        if (!checked(call, media)) {
            media.getAsJsonArray("checkedBy").add(call.user.get("Id"));
        }
    }

    /** v2/media/checkAll: the user has seen every file there is for them. */
    static void checkAll(Call call) {
        for (JsonElement element : Backend.list("media")) {
            JsonObject media = element.getAsJsonObject();
            if (call.sees(media) && !media.get("IsDirectory").getAsBoolean() && !checked(call, media)) {
                media.getAsJsonArray("checkedBy").add(call.user.get("Id"));
            }
        }
    }

    /** v2/integration/{partner}: the partner's page that an integration link opens, as a JSON string. */
    static void integration(Call call) {
        JsonObject integration = Backend.find("integrations", "Partner", call.path("partner"));
        if (integration == null) {
            call.status(404);
            return;
        }
        call.json(integration.get("Url"));
    }

    /** A file of /backend/files/, with the type its name gives. */
    static void file(Call call, String name) throws IOException {
        try (InputStream file = Media.class.getResourceAsStream("/backend/files/" + name)) {
            if (file == null) {
                call.status(404);
                return;
            }
            call.bytes(URLConnection.guessContentTypeFromName(name), file.readAllBytes());
        }
    }
}
