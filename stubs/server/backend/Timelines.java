/*
 * Part of the backend stand-in (see Backend): the timelines. Every item of every kind (notices,
 * daily routines with their class activity, meals or additional info, occurrences, service-channel
 * requests) is one entry of the "notices" section, of one student (studentId) or of everyone, with
 * its type (Timeline.type; 4 for the daily routine), readBy and favoriteBy user ids. A list is one
 * kind, filtered by the query the app sends (search, date, students[i], authors[i], channels[i],
 * status[i]), newest first, 10 a page. Also the lookups that the filters use: the user's students,
 * the authors' roles, the service channels and their statuses.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Timelines {

    /** The list path and the types of its items. */
    private static final Map<String, int[]> KINDS = new HashMap<>();
    /** A functionality id (the menu's) and the type of its items. */
    private static final Map<Integer, Integer> FUNCTIONALITY_TYPES = new HashMap<>();
    /** The names the server gives the authors' roles (UserRoleId). */
    private static final String[] ROLES = {"Desenvolvedor", "Administração", "Administração", "Coordenação",
        "Nutricionista", "Professor(a)", "Responsável", "Direção", "Auxiliar", "Secretaria", "Biblioteca",
        "Comunicação", "Psicólogo(a)", "Gestor(a)", "", "", "Secretaria geral", "Enfermagem"};

    static {
        KINDS.put("dailyRoutines", new int[]{4});
        KINDS.put("teacherNotices", new int[]{3});
        KINDS.put("coordinatorNotices", new int[]{1});
        KINDS.put("absenses", new int[]{0});
        KINDS.put("pedagogicalNotices", new int[]{14});
        KINDS.put("generalNotices", new int[]{15, 13});
        KINDS.put("serviceChannelNotices", new int[]{16});
        KINDS.put("occurrenceNotices", new int[]{18});
        int[][] functionalities = {{3, 4}, {4, 3}, {5, 1}, {6, 0}, {28, 14}, {29, 15}, {31, 16}, {33, 18}, {34, 19}};
        for (int[] functionality : functionalities) {
            FUNCTIONALITY_TYPES.put(functionality[0], functionality[1]);
        }
    }

    private Timelines() {}

    static void routes() {
        Backend.route("GET v2/timeline/notices", call -> list(call, kind(call)));
        Backend.route("GET v2/timeline/favorities", call -> list(call, null));
        Backend.route("GET v2/timeline/get/{id}", Timelines::one);
        Backend.route("POST Timeline/{id}", call -> mark(call, "readBy", true));
        Backend.route("POST v2/timeline/favorite/{id}", call -> mark(call, "favoriteBy", true));
        Backend.route("POST v2/timeline/unfavorite/{id}", call -> mark(call, "favoriteBy", false));
        Backend.route("POST v2/timeline/checkAll", Timelines::checkAll);
        Backend.route("GET AuthorRecipient/Get", Timelines::authors);
        Backend.route("GET Students", Timelines::students);
        Backend.route("GET v2/serviceChannel/names", call -> call.json(Backend.list("serviceChannels")));
        Backend.route("GET v2/serviceChannel/status", call -> call.json(Backend.list("serviceChannelStatus")));
        for (Map.Entry<String, int[]> kind : KINDS.entrySet()) {
            Backend.route("GET v2/timeline/" + kind.getKey(), call -> list(call, kind.getValue()));
        }
        MainMenu.UNREAD.put(3, call -> MainMenu.unreadNotices(call, 4));
    }

    /** v2/timeline/notices: the kind that the functionalityType parameter names. */
    private static int[] kind(Call call) {
        Integer type = FUNCTIONALITY_TYPES.get(call.intParam("functionalityType", 0));
        return new int[]{type == null ? -1 : type};
    }

    /** The lists under v2/timeline/: a page of the items of those types (null: the user's favourites) that pass the filters. */
    static void list(Call call, int[] types) {
        String search = call.param("search");
        String date = call.param("date");
        List<String> students = indexed(call, "students");
        List<String> authors = indexed(call, "authors");
        List<String> channels = indexed(call, "channels");
        List<String> statuses = indexed(call, "status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : Backend.list("notices")) {
            JsonObject item = element.getAsJsonObject();
            if (call.sees(item)
                    && (types == null ? has(item, "favoriteBy", call.user.get("Id")) : isOf(item, types))
                    && (search == null || search.isEmpty() || contains(item, "message", search) || contains(item, "memberName", search))
                    && (date == null || date.isEmpty() || Backend.string(item, "date").startsWith(date.substring(0, 10)))
                    && (students.isEmpty() || students.contains(Backend.string(item, "studentId")))
                    && (authors.isEmpty() || authors.contains(Backend.string(item, "memberRole")))
                    && (channels.isEmpty() || channels.contains(Backend.string(item, "serviceChannelId")))
                    && (statuses.isEmpty() || statuses.contains(Backend.string(item, "statusId")))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Backend.string(b, "date").compareTo(Backend.string(a, "date")));
        JsonArray timelines = new JsonArray();
        for (JsonObject item : found) {
            timelines.add(timeline(call, item));
        }
        call.json(call.page(timelines));
    }

    /** v2/timeline/get/{id}: one item, as its list shows it. */
    static void one(Call call) {
        JsonObject item = Backend.find("notices", "Id", call.path("id"));
        if (item == null || !call.sees(item)) {
            call.status(404);
            return;
        }
        call.json(timeline(call, item));
    }

    /** Timeline/{id}, v2/timeline/favorite/{id} and v2/timeline/unfavorite/{id}: adds the user to (or takes the user from) the item's readBy or favoriteBy. */
    static void mark(Call call, String field, boolean add) {
        JsonObject item = Backend.find("notices", "Id", call.path("id"));
        if (item == null || !call.sees(item)) {
            call.status(404);
            return;
        }
        if (!item.has(field)) {
            item.add(field, new JsonArray());
        }
        JsonArray users = item.getAsJsonArray(field);
        users.remove(call.user.get("Id"));
        if (add) {
            users.add(call.user.get("Id"));
        }
        call.status(200);
    }

    /** Marks read every item of the type given that the user sees. */
    static void checkAll(Call call) {
        int type = call.intParam("type", -1);
        for (JsonElement element : Backend.list("notices")) {
            JsonObject item = element.getAsJsonObject();
            if (call.sees(item) && item.get("type").getAsInt() == type && !call.hasRead(item)) {
                if (!item.has("readBy")) {
                    item.add("readBy", new JsonArray());
                }
                item.getAsJsonArray("readBy").add(call.user.get("Id"));
            }
        }
        call.status(200);
    }

    /** AuthorRecipient/Get: the roles of the authors of what the user sees (of one functionality, Type > 0), as recipients. */
    static void authors(Call call) {
        Integer type = FUNCTIONALITY_TYPES.get(call.intParam("Type", 0));
        JsonArray authors = new JsonArray();
        List<Integer> roles = new ArrayList<>();
        for (JsonElement element : Backend.list("notices")) {
            JsonObject item = element.getAsJsonObject();
            int role = item.get("memberRole").getAsInt();
            if (call.sees(item) && (type == null || item.get("type").getAsInt() == type) && !roles.contains(role)) {
                roles.add(role);
                JsonObject author = new JsonObject();
                author.addProperty("Id", role);
                author.addProperty("Name", ROLES[role]);
                authors.add(author);
            }
        }
        call.json(authors);
    }

    /** Students: the user's students with their classes. */
    static void students(Call call) {
        JsonArray students = new JsonArray();
        for (JsonElement id : call.user.getAsJsonArray("Students")) {
            JsonObject student = Backend.find("students", "Id", id.getAsInt()).deepCopy();
            JsonObject schoolClass = Backend.find("classes", "Id", student.get("ClassId").getAsInt());
            student.addProperty("ClassName", schoolClass.get("Name").getAsString());
            student.addProperty("ClassId", student.get("ClassId").getAsString());
            students.add(student);
        }
        call.json(students);
    }

    /** An item as the app's Timeline: its student, class, state for the user and the paths of its actions. */
    static JsonObject timeline(Call call, JsonObject item) {
        JsonObject timeline = item.deepCopy();
        String id = item.get("Id").getAsString();
        if (item.has("studentId")) {
            JsonObject student = Backend.find("students", "Id", item.get("studentId").getAsInt());
            timeline.addProperty("student", student.get("Name").getAsString());
            if (!item.has("class")) {
                timeline.addProperty("class", Backend.find("classes", "Id", student.get("ClassId").getAsInt()).get("Name").getAsString());
            }
        }
        if (!item.has("sentDate")) {
            timeline.add("sentDate", item.get("date"));
        }
        timeline.addProperty("studentTopicId", item.get("Id").getAsInt());
        timeline.addProperty("uncheckedCount", call.hasRead(item) ? 0 : 1);
        timeline.addProperty("isFavorite", has(item, "favoriteBy", call.user.get("Id")));
        timeline.addProperty("checkAction", "Timeline/" + id);
        timeline.addProperty("replyAction", "Notice/" + id + "/StudentTopic");
        timeline.addProperty("getAction", "v2/timeline/get/" + id);
        return timeline;
    }

    /** The values of name[0], name[1]... as sent. */
    private static List<String> indexed(Call call, String name) {
        List<String> values = new ArrayList<>();
        for (int i = 0; call.param(name + "[" + i + "]") != null; i++) {
            values.add(call.param(name + "[" + i + "]"));
        }
        return values;
    }

    private static boolean isOf(JsonObject item, int[] types) {
        for (int type : types) {
            if (item.get("type").getAsInt() == type) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(JsonObject item, String field, JsonElement value) {
        return item.has(field) && item.getAsJsonArray(field).contains(value);
    }

    private static boolean contains(JsonObject item, String field, String text) {
        String value = Backend.string(item, field);
        return value != null && value.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }
}
