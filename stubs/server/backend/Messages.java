/*
 * Part of the backend stand-in (see Backend): what parents write. The recipients of each kind of
 * notice ("recipients" and "serviceChannels" in data.json), the notices they post (form or multipart;
 * files kept in "files" and served at uploads/{id}), absences and service-channel requests, all
 * stored in "notices" where the timelines list them (one notice a student; a new request takes
 * status 1 of "serviceChannelStatus"), and the thread of a notice at its replyAction path,
 * Notice/{id}/StudentTopic: its messages ("messages", by noticeId), the answers posted there, each
 * counted in the notice's commentsCount, and the check of each message.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Messages {

    /** Notice type (TellmeMessageType ordinal) and the kind of its recipients, as in {Kind}Recipient/Get. */
    private static final Object[][] KINDS = {{3, "Teacher"}, {1, "Coordinator"}, {0, "Absence"},
            {14, "Pedagogical"}, {15, "General"}, {19, "InfirmaryHealth"}};
    private static final int SERVICE_CHANNEL = 16;
    private static final int ABSENCE = 0;
    /** The role of the parents who write (UserRoleId.StudentContact). */
    private static final int STUDENT_CONTACT = 6;

    private Messages() {}

    static void routes() {
        Backend.route("GET v2/timeline/allowAttach", call -> call.json(Backend.data().getAsJsonObject("schoolConfig").get("AllowAttach")));
        for (Object[] kind : KINDS) {
            Backend.route("GET " + kind[1] + "Recipient/Get", call -> call.json(recipients(call, (String) kind[1])));
        }
        Backend.route("GET ServiceChannelRecipient/Get", call -> call.json(Backend.list("serviceChannels")));
        Backend.route("POST Notice", Messages::postNotice);
        Backend.route("POST StudentAbsence", Messages::postAbsence);
        Backend.route("POST ServiceChannelNotice", Messages::postServiceChannelNotice);
        Backend.route("GET Notice/{id}/StudentTopic", Messages::thread);
        Backend.route("POST Notice/{id}/StudentTopic", Messages::answer);
        Backend.route("POST Message/{id}", Messages::check);
        Backend.open("GET uploads/{id}", Messages::upload);
    }

    /** {Kind}Recipient/Get: the recipients of a kind, as Recipient; one tied to a class only for parents of that class. */
    static JsonArray recipients(Call call, String kind) {
        String name = call.param("Name") == null ? "" : call.param("Name").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement element : Backend.list("recipients")) {
            JsonObject recipient = element.getAsJsonObject();
            String classId = Backend.string(recipient, "ClassId");
            if (kind.equals(Backend.string(recipient, "Kind")) && recipient.get("Name").getAsString().toLowerCase().contains(name)
                    && (classId == null || student(call, null, classId) != null)) {
                JsonObject item = new JsonObject();
                item.add("Id", recipient.get("Id"));
                item.add("Name", recipient.get("Name"));
                item.addProperty("ClassId", classId);
                JsonObject schoolClass = classId == null ? null : Backend.find("classes", "Id", classId);
                item.addProperty("ClassName", schoolClass == null ? "" : schoolClass.get("Name").getAsString());
                found.add(item);
            }
        }
        return found;
    }

    /** POST Notice (form or multipart): a notice to one recipient of the kind its type asks for, about the user's student in that class. */
    static void postNotice(Call call) {
        JsonObject posted = posted(call);
        int type = posted.getAsJsonObject("NoticeType").get("Id").getAsInt();
        JsonObject recipient = null;
        JsonObject sent = posted.getAsJsonArray("Recipents").get(0).getAsJsonObject();
        for (Object[] kind : KINDS) {
            if ((int) kind[0] == type) {
                for (JsonElement element : recipients(call, (String) kind[1])) {
                    if (element.getAsJsonObject().get("Id").getAsString().equals(Backend.string(sent, "Id"))) {
                        recipient = element.getAsJsonObject();
                    }
                }
            }
        }
        if (refused(call, recipient == null ? "Escolha um destinatário." : null, message(posted))) {
            return;
        }
        JsonObject notice = notice(call, type, student(call, null, Backend.string(recipient, "ClassId")), posted);
        JsonObject target = new JsonObject();
        target.addProperty("Role", Backend.find("recipients", "Id", recipient.get("Id")).get("Role").getAsInt());
        target.add("Name", recipient.get("Name"));
        JsonArray targets = new JsonArray();
        targets.add(target);
        notice.add("targetMembers", targets);
        notice.add("attachments", files(call));
        call.json(Backend.add("notices", notice));
    }

    /** StudentAbsence: an absence of each chosen student on a day from today on. */
    static void postAbsence(Call call) {
        JsonObject posted = posted(call);
        JsonArray students = students(call, posted, null);
        String day = call.param("AbsenceDate");
        String error = students == null ? "Escolha ao menos um aluno." : null;
        try {
            if (day == null || LocalDate.parse(day.substring(0, 10)).isBefore(LocalDate.now())) {
                error = "A data da falta não pode ser anterior a hoje.";
            }
        } catch (RuntimeException e) {
            error = "Data da falta inválida.";
        }
        if (refused(call, error, call.param("Message"))) {
            return;
        }
        JsonArray stored = new JsonArray();
        for (JsonElement student : students) {
            JsonObject notice = notice(call, ABSENCE, student.getAsJsonObject(), posted);
            notice.addProperty("absenceDate", day.replace(' ', 'T'));
            stored.add(Backend.add("notices", notice));
        }
        call.json(stored);
    }

    /** ServiceChannelNotice: a request to a service channel about the chosen students of its classes; an exit authorisation asks for its own fields. */
    static void postServiceChannelNotice(Call call) {
        JsonObject posted = posted(call);
        JsonObject channel = Backend.find("serviceChannels", "ServiceChannelId",
                Backend.string(posted.getAsJsonArray("Recipents").get(0).getAsJsonObject(), "ServiceChannelId"));
        JsonArray students = channel == null ? null : students(call, posted, channel.getAsJsonArray("Classes"));
        String error = channel == null ? "Escolha um canal de atendimento." : students == null ? "Escolha ao menos um aluno." : null;
        JsonObject exit = posted.getAsJsonObject("ExitAuthorization");
        String message = message(posted);
        if (error == null && channel.get("IsExitAuthorizationChannel").getAsBoolean()) {
            message = "-";
            if (exit == null || !"true".equals(Backend.string(exit, "IsAware")) || Backend.string(exit, "AuthorizedBy").trim().isEmpty()) {
                error = "Informe a pessoa autorizada e confirme a ciência.";
            } else if (Backend.string(exit, "JustificationDescription").trim().isEmpty()) {
                error = "Informe a justificativa.";
            } else {
                try {
                    LocalDateTime.parse(Backend.string(exit, "ExitTime"));
                } catch (RuntimeException e) {
                    error = "Horário de saída inválido.";
                }
            }
        }
        if (refused(call, error, message)) {
            return;
        }
        JsonArray files = files(call);
        JsonArray stored = new JsonArray();
        for (JsonElement student : students) {
            JsonObject notice = notice(call, SERVICE_CHANNEL, student.getAsJsonObject(), posted);
            notice.add("serviceChannelId", channel.get("ServiceChannelId"));
            notice.add("serviceChannelName", channel.get("ServiceChannelName"));
            notice.add("exitAuthorization", exit);
            JsonObject opened = Backend.find("serviceChannelStatus", "Id", 1);
            notice.add("statusId", opened == null ? null : opened.get("Id"));
            notice.add("statusName", opened == null ? null : opened.get("Name"));
            notice.add("attachments", files);
            stored.add(Backend.add("notices", notice));
        }
        call.json(stored);
    }

    /** GET Notice/{id}/StudentTopic: the messages of a notice the user sees, oldest first, as MessageEntry. */
    static void thread(Call call) {
        JsonObject notice = seen(call, Backend.find("notices", "Id", call.path("id")));
        if (notice == null) {
            return;
        }
        JsonArray entries = new JsonArray();
        for (JsonElement element : Backend.list("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("noticeId").equals(notice.get("Id"))) {
                boolean self = call.user.get("Id").equals(message.get("userId"));
                JsonObject entry = new JsonObject();
                for (String field : new String[]{"Id", "Date", "AuthorRole", "Author", "Text", "IsHtml", "isEdited", "isDeleted"}) {
                    entry.add(field, message.get(field));
                }
                entry.addProperty("IsSelf", self);
                entry.addProperty("IsCheck", self || call.hasRead(message));
                entry.addProperty("CheckAction", "Message/" + message.get("Id"));
                entry.addProperty("IsClosed", notice.has("isClosed") && notice.get("isClosed").getAsBoolean());
                entries.add(entry);
            }
        }
        call.json(call.page(entries));
    }

    /** The answer posted on a thread (its replyAction path), unless the topic is closed. */
    static void answer(Call call) {
        JsonObject notice = seen(call, Backend.find("notices", "Id", call.path("id")));
        if (notice == null || refused(call, notice.has("isClosed") && notice.get("isClosed").getAsBoolean()
                ? "Este assunto está encerrado." : null, call.param("Message"))) {
            return;
        }
        JsonObject message = new JsonObject();
        message.add("noticeId", notice.get("Id"));
        message.add("userId", call.user.get("Id"));
        message.add("Author", call.user.get("FullName"));
        message.addProperty("AuthorRole", STUDENT_CONTACT);
        message.addProperty("Date", now());
        message.addProperty("Text", call.param("Message"));
        message.add("readBy", new JsonArray());
        call.json(Backend.add("messages", message));
        int comments = 0;
        for (JsonElement element : Backend.list("messages")) {
            comments += element.getAsJsonObject().get("noticeId").equals(notice.get("Id")) ? 1 : 0;
        }
        notice.addProperty("commentsCount", comments);
    }

    /** Message/{id}: the user has read that message. */
    static void check(Call call) {
        JsonObject message = Backend.find("messages", "Id", call.path("id"));
        if (message == null || seen(call, Backend.find("notices", "Id", message.get("noticeId"))) == null) {
            call.status(404);
            return;
        }
        if (!call.hasRead(message)) {
            message.getAsJsonArray("readBy").add(call.user.get("Id"));
        }
        call.json(true);
    }

    /** A file posted with a notice, served like the media files: without a session. */
    static void upload(Call call) {
        JsonObject file = Backend.find("files", "Id", call.path("id"));
        if (file == null) {
            call.status(404);
            return;
        }
        call.bytes(file.get("ContentType").getAsString(), Base64.getDecoder().decode(file.get("Content").getAsString()));
    }

    /** The notice, or null after answering 404 when it is missing or not the user's. */
    private static JsonObject seen(Call call, JsonObject notice) {
        if (notice == null || !call.sees(notice)) {
            call.status(404);
            return null;
        }
        return notice;
    }

    /** Answers 400 with the ErrorModel when there is an error or the message is empty. */
    private static boolean refused(Call call, String error, String message) {
        if (error == null && (message == null || message.trim().isEmpty())) {
            error = "Escreva a mensagem.";
        }
        if (error != null) {
            call.json(400, Call.modelState("", error));
        }
        return error != null;
    }

    private static String message(JsonObject posted) {
        return Backend.string(posted, "Message");
    }

    /** A notice written now by the user about a student, read by its writer. */
    private static JsonObject notice(Call call, int type, JsonObject student, JsonObject posted) {
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        notice.add("studentId", student.get("Id"));
        notice.add("userId", call.user.get("Id"));
        notice.add("memberName", call.user.get("FullName"));
        notice.addProperty("memberRole", STUDENT_CONTACT);
        notice.addProperty("date", now());
        notice.addProperty("message", message(posted));
        JsonArray readBy = new JsonArray();
        readBy.add(call.user.get("Id"));
        notice.add("readBy", readBy);
        return notice;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    /** The user's student with that Id (any when null) in that class (any when null), or null. */
    private static JsonObject student(Call call, String id, String classId) {
        for (JsonElement studentId : call.user.getAsJsonArray("Students")) {
            JsonObject student = Backend.find("students", "Id", studentId);
            if ((id == null || id.equals(studentId.getAsString())) && (classId == null || classId.equals(student.get("ClassId").getAsString()))) {
                return student;
            }
        }
        return null;
    }

    /** The posted students, each the user's and in one of the classes (any when null); null when none or another. */
    private static JsonArray students(Call call, JsonObject posted, JsonArray classes) {
        JsonArray students = new JsonArray();
        for (JsonElement element : posted.getAsJsonArray("Students")) {
            JsonObject student = student(call, Backend.string(element.getAsJsonObject(), "Id"), null);
            boolean inClass = classes == null || classes.size() == 0;
            for (JsonElement schoolClass : classes == null ? new JsonArray() : classes) {
                inClass |= student != null && schoolClass.getAsJsonObject().get("Id").equals(student.get("ClassId"));
            }
            if (student == null || !inClass) {
                return null;
            }
            students.add(student);
        }
        return students.size() == 0 ? null : students;
    }

    /**
     * The posted notice as JSON: the "notice" part of a multipart body, or the form fields in that
     * shape (NoticeType.Id, Message, Recipents[0][...], Students[i][...], ExitAuthorization.*).
     */
    private static JsonObject posted(Call call) {
        for (String[] part : parts(call)) {
            if (part[0].equals("notice")) {
                return Backend.GSON.fromJson(part[3], JsonObject.class);
            }
        }
        JsonObject posted = new JsonObject();
        JsonObject type = new JsonObject();
        type.addProperty("Id", call.param("NoticeType.Id"));
        posted.add("NoticeType", type);
        posted.addProperty("Message", call.param("Message"));
        JsonObject recipient = new JsonObject();
        for (String field : new String[]{"Id", "ClassId", "ServiceChannelId"}) {
            recipient.addProperty(field, call.param("Recipents[0][" + field + "]"));
        }
        JsonArray recipients = new JsonArray();
        recipients.add(recipient);
        posted.add("Recipents", recipients);
        JsonArray students = new JsonArray();
        for (int i = 0; call.param("Students[" + i + "][Id]") != null; i++) {
            JsonObject student = new JsonObject();
            student.addProperty("Id", call.param("Students[" + i + "][Id]"));
            student.addProperty("ClassId", call.param("Students[" + i + "][ClassId]"));
            students.add(student);
        }
        posted.add("Students", students);
        if (call.param("ExitAuthorization.AuthorizedBy") != null) {
            JsonObject exit = new JsonObject();
            for (String field : new String[]{"IsAware", "AuthorizedBy", "ExitTime", "JustificationDescription"}) {
                exit.addProperty(field, call.param("ExitAuthorization." + field));
            }
            posted.add("ExitAuthorization", exit);
        }
        return posted;
    }

    /** The files of a multipart body, stored in "files", as the notice's attachments (AttachmentData). */
    private static JsonArray files(Call call) {
        JsonArray attachments = new JsonArray();
        for (String[] part : parts(call)) {
            if (part[1] != null) {
                JsonObject file = new JsonObject();
                file.addProperty("FileName", part[1]);
                file.addProperty("ContentType", part[2]);
                file.addProperty("Content", Base64.getEncoder().encodeToString(part[3].getBytes(StandardCharsets.ISO_8859_1)));
                Backend.add("files", file);
                JsonObject attachment = new JsonObject();
                attachment.addProperty("Url", "http://" + call.header("Host") + "/" + Backend.school().get("ShortName").getAsString()
                        + "/" + Backend.ACCESSOR + "/uploads/" + file.get("Id"));
                attachment.add("ContentType", file.get("ContentType"));
                attachment.add("FileName", file.get("FileName"));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /**
     * The parts of a multipart/form-data body: name, file name (null for a field), content type and
     * content, the bytes kept one a char (ISO-8859-1).
     */
    private static List<String[]> parts(Call call) {
        List<String[]> parts = new ArrayList<>();
        String type = call.header("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return parts;
        }
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        String body = "\r\n" + new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher content = Pattern.compile("Content-Type: *([^\r\n;]*)").matcher(headers);
            parts.add(new String[]{name.find() ? name.group(1) : "", file.find() ? file.group(1) : null,
                    content.find() ? content.group(1) : null, part.substring(head + 4)});
        }
        return parts;
    }
}
