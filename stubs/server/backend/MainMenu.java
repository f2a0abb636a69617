/*
 * Part of the backend stand-in (see Backend): the main menu (the school's functionalities with the
 * signed-in user's unread counts) and the school configs. An area with its own unread items puts its
 * counter in UNREAD under the functionality id.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

final class MainMenu {

    /** Unread count of a functionality for the call's user, by functionality id. */
    static final Map<Integer, ToIntFunction<Call>> UNREAD = new HashMap<>();

    /** Functionality id and the timeline type of its notices. */
    private static final int[][] NOTICE_KINDS = {{4, 3}, {5, 1}, {6, 0}, {28, 14}, {29, 15}, {31, 16}, {33, 18}, {34, 19}};

    private MainMenu() {}

    static void routes() {
        Backend.route("GET v2/Menu", MainMenu::menu);
        Backend.route("GET v2/timeline/schoolConfigs", call -> call.json(Backend.data().get("schoolConfig")));
        for (int[] kind : NOTICE_KINDS) {
            UNREAD.put(kind[0], call -> unreadNotices(call, kind[1]));
        }
    }

    /** v2/Menu: MobileMenuEntry for each functionality of the school, UncheckCount computed. */
    static void menu(Call call) {
        JsonArray menu = new JsonArray();
        for (JsonElement element : Backend.list("functionalities")) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            ToIntFunction<Call> unread = UNREAD.get(entry.get("FunctionalityId").getAsInt());
            entry.addProperty("UncheckCount", unread == null ? 0 : unread.applyAsInt(call));
            menu.add(entry);
        }
        call.json(menu);
    }

    /** Notices of that type to the user's students that the user has not read. */
    static int unreadNotices(Call call, int type) {
        int count = 0;
        for (JsonElement element : Backend.list("notices")) {
            JsonObject notice = element.getAsJsonObject();
            if (notice.get("type").getAsInt() == type && call.sees(notice) && !call.hasRead(notice)) {
                count++;
            }
        }
        return count;
    }
}
