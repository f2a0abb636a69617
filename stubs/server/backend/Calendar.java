/*
 * Part of the backend stand-in (see Backend): the school calendar, check-ins, report cards and
 * finances of the signed-in user's students. Event dates in data.json are relative to today's month
 * ("month" 0 is this month, 1 the next), so that the calendar, which opens on the current month,
 * always has its events; an event is seen by the users whose students are in one of its classes (all
 * classes when it names none). Check-ins are grouped into one card per student and day.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Calendar {

    private Calendar() {}

    static void routes() {
        Backend.route("GET v2/calendars/{year}/{month}", Calendar::month);
        Backend.route("GET v2/calendars/{id}", Calendar::event);
        Backend.route("GET v2/checkins/by-date", Calendar::checkIns);
        Backend.route("GET v2/reportCards", Calendar::reportCards);
        Backend.route("GET v2/reportCards/{id}", Calendar::report);
        Backend.route("GET v2/finances", call -> call.json(call.page(seen(call, "finances"))));
        Backend.route("GET v2/finances/{id}", Calendar::finance);
        Backend.open("GET v2/finances/{id}/file", Calendar::financeFile);
    }

    /** v2/calendars/{year}/{month}: the events the user sees in a month (1-12), by date and time. */
    static void month(Call call) {
        int year = Integer.parseInt(call.path("year"));
        int month = Integer.parseInt(call.path("month"));
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : Backend.list("events")) {
            JsonObject event = eventCalendar(element.getAsJsonObject());
            LocalDate date = date(event);
            if (date.getYear() == year && date.getMonthValue() == month && sees(call, element.getAsJsonObject())) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparing(event -> event.get("date").getAsString() + Backend.string(event, "time")));
        JsonArray reply = new JsonArray();
        events.forEach(reply::add);
        call.json(reply);
    }

    /** v2/calendars/{id}: one event, 404 when it is missing or not the user's. */
    static void event(Call call) {
        JsonObject event = Backend.find("events", "id", call.path("id"));
        if (event == null || !sees(call, event)) {
            call.status(404);
            return;
        }
        call.json(eventCalendar(event));
    }

    private static LocalDate date(JsonObject eventCalendar) {
        return LocalDate.parse(eventCalendar.get("date").getAsString().substring(0, 10));
    }

    /** Whether one of the event's classes (any class when it names none) is a class of the user's students. */
    private static boolean sees(Call call, JsonObject event) {
        for (JsonElement student : call.user.getAsJsonArray("Students")) {
            JsonElement classId = Backend.find("students", "Id", student.getAsInt()).get("ClassId");
            if (event.getAsJsonArray("classIds").isEmpty() || event.getAsJsonArray("classIds").contains(classId)) {
                return true;
            }
        }
        return false;
    }

    /** The EventCalendar the app reads: the date from the relative month and day, the type and classes filled in. */
    private static JsonObject eventCalendar(JsonObject event) {
        JsonObject reply = event.deepCopy();
        LocalDate date = LocalDate.now().withDayOfMonth(1).plusMonths(event.get("month").getAsInt())
                .withDayOfMonth(event.get("day").getAsInt());
        reply.addProperty("date", date + "T00:00:00");
        reply.addProperty("schoolId", Backend.school().get("Id").getAsInt());
        reply.add("type", Backend.find("eventTypes", "id", event.get("typeId")));
        JsonArray classes = new JsonArray();
        for (JsonElement element : Backend.list("classes")) {
            JsonObject schoolClass = element.getAsJsonObject();
            if (event.getAsJsonArray("classIds").isEmpty() || event.getAsJsonArray("classIds").contains(schoolClass.get("Id"))) {
                JsonObject recipient = new JsonObject();
                recipient.add("id", schoolClass.get("Id"));
                recipient.add("classId", schoolClass.get("Id"));
                recipient.add("name", schoolClass.get("Name"));
                recipient.add("className", schoolClass.get("Name"));
                classes.add(recipient);
            }
        }
        reply.add("classes", classes);
        return reply;
    }

    /** v2/checkins/by-date: CheckInDayData, one per student and day, the latest day first, with the day's times in order. */
    static void checkIns(Call call) {
        Map<String, JsonObject> days = new LinkedHashMap<>();
        List<JsonObject> checkIns = new ArrayList<>();
        seen(call, "checkins").forEach(element -> checkIns.add(element.getAsJsonObject()));
        checkIns.sort(Comparator.comparing(checkIn -> checkIn.get("time").getAsString()));
        for (JsonObject checkIn : checkIns) {
            String date = checkIn.get("time").getAsString().substring(0, 10);
            JsonObject day = days.computeIfAbsent(date + "/" + checkIn.get("studentId"), key -> {
                JsonObject created = new JsonObject();
                created.add("student", Backend.find("students", "Id", checkIn.get("studentId")).get("Name"));
                created.addProperty("date", date + "T00:00:00");
                created.add("times", new JsonArray());
                return created;
            });
            JsonObject time = new JsonObject();
            time.add("type", checkIn.get("type"));
            time.add("time", checkIn.get("time"));
            day.getAsJsonArray("times").add(time);
        }
        List<JsonObject> sorted = new ArrayList<>(days.values());
        sorted.sort(Comparator.comparing((JsonObject day) -> day.get("date").getAsString()).reversed());
        JsonArray reply = new JsonArray();
        sorted.forEach(reply::add);
        call.json(call.page(reply));
    }

    /** v2/reportCards: the ReportCards of the user's students; the url is the API path of the card's report. */
    static void reportCards(Call call) {
        JsonArray reply = new JsonArray();
        for (JsonElement element : seen(call, "reportCards")) {
            JsonObject card = element.getAsJsonObject();
            JsonObject reportCard = new JsonObject();
            reportCard.add("id", card.get("id"));
            reportCard.addProperty("url", "v2/reportCards/" + card.get("id").getAsString());
            reportCard.addProperty("contentType", "application/json");
            reportCard.add("isLearning", card.get("isLearning"));
            reportCard.add("course", card.get("course"));
            reportCard.add("student", Backend.find("students", "Id", card.get("studentId")).get("Name"));
            reportCard.add("studentId", card.get("studentId"));
            reply.add(reportCard);
        }
        call.json(reply);
    }

    /** A card's report: ReportCardDetail items, or ReportCardLearning items for a learning report. */
    static void report(Call call) {
        JsonObject card = Backend.find("reportCards", "id", call.path("id"));
        if (card == null || !call.sees(card)) {
            call.status(404);
            return;
        }
        call.json(card.get("report"));
    }

    /** v2/finances/{id}: the FinancialDetail of an instalment: its code line and, when it has one, the file's address. */
    static void finance(Call call) {
        JsonObject finance = Backend.find("finances", "id", call.path("id"));
        if (finance == null || !call.sees(finance)) {
            call.status(404);
            return;
        }
        JsonObject detail = new JsonObject();
        detail.add("codeLine", finance.get("codeLine"));
        if (finance.has("file")) {
            detail.addProperty("url", "http://" + call.header("Host") + "/" + Backend.school().get("ShortName").getAsString()
                    + "/" + Backend.ACCESSOR + "/v2/finances/" + call.path("id") + "/file");
        }
        call.json(detail);
    }

    /** The instalment's payment slip, a PDF opened by its address alone, as a bank's link is. */
    static void financeFile(Call call) throws IOException {
        JsonObject finance = Backend.find("finances", "id", call.path("id"));
        if (finance == null || !finance.has("file")) {
            call.status(404);
            return;
        }
        try (InputStream file = Calendar.class.getResourceAsStream("/backend/" + finance.get("file").getAsString())) {
            call.bytes("application/pdf", file.readAllBytes());
        }
    }

    /** The items of a section that the user sees. */
    private static JsonArray seen(Call call, String section) {
        JsonArray items = new JsonArray();
        for (JsonElement element : Backend.list(section)) {
            if (call.sees(element.getAsJsonObject())) {
                items.add(element);
            }
        }
        return items;
    }
}
