/*
 * Part of the backend stand-in (see Backend): opinion polls (functionality 15) and daily polls (22).
 * Each user's answers are kept in "opinionPollAnswers", as a draft or as sent; a sent answer is
 * final, and one is refused while a required question has no answer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class Polls {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] ANSWER_FIELDS = {"AnswerOption", "AnswerValue", "AnswerText", "MultipleAnswerOptions"};

    private Polls() {}

    static void routes() {
        Backend.route("GET v2/OpinionPoll/searchAnswers", call -> search(call, false));
        Backend.route("GET v2/OpinionPoll/searchDailyAnswers", call -> search(call, true));
        Backend.route("GET v2/OpinionPoll/getAnswer", Polls::getAnswer);
        Backend.route("POST v2/OpinionPoll/answer", Polls::answer);
        MainMenu.UNREAD.put(15, call -> unanswered(call, false));
        MainMenu.UNREAD.put(22, call -> unanswered(call, true));
    }

    /** v2/OpinionPoll/searchAnswers and searchDailyAnswers: the user's polls of one kind with the user's answers, a page at a time. */
    static void search(Call call, boolean daily) {
        JsonArray polls = new JsonArray();
        for (JsonElement element : Backend.list("opinionPolls")) {
            JsonObject poll = element.getAsJsonObject();
            if (poll.get("Daily").getAsBoolean() == daily && call.sees(poll)) {
                polls.add(withAnswers(call, poll));
            }
        }
        call.json(call.page(polls));
    }

    /** v2/OpinionPoll/getAnswer: one poll with the user's answers. */
    static void getAnswer(Call call) {
        JsonObject poll = Backend.find("opinionPolls", "Id", call.param("id"));
        if (poll == null || !call.sees(poll)) {
            call.status(404);
            return;
        }
        call.json(withAnswers(call, poll));
    }

    /** v2/OpinionPoll/answer: stores the answers as a draft, or as sent once every required question is answered. */
    static void answer(Call call) {
        JsonObject poll = Backend.find("opinionPolls", "Id", call.param("Id"));
        if (poll == null || !call.sees(poll)) {
            call.json(400, Call.modelState("", "Pesquisa não encontrada."));
            return;
        }
        JsonObject stored = answersOf(call, poll);
        if (stored != null && stored.has("SendedAnswerDate")) {
            call.json(400, Call.modelState("", "Esta pesquisa já foi respondida."));
            return;
        }
        JsonObject answers = new JsonObject();
        for (int i = 0; call.param("Questions[" + i + "][Id]") != null; i++) {
            String prefix = "Questions[" + i + "]";
            JsonObject answer = new JsonObject();
            for (String field : new String[]{"AnswerOption", "AnswerValue"}) {
                if (call.param(prefix + "[" + field + "]") != null) {
                    answer.addProperty(field, call.intParam(prefix + "[" + field + "]", 0));
                }
            }
            if (call.param(prefix + "[AnswerText]") != null) {
                answer.addProperty("AnswerText", call.param(prefix + "[AnswerText]"));
            }
            JsonArray options = new JsonArray();
            for (int j = 0; call.param(prefix + "[MultipleAnswerOptions[" + j + "]]") != null; j++) {
                options.add(call.intParam(prefix + "[MultipleAnswerOptions[" + j + "]]", 0));
            }
            if (options.size() > 0) {
                answer.add("MultipleAnswerOptions", options);
            }
            answers.add(call.param(prefix + "[Id]"), answer);
        }
        boolean draft = "true".equalsIgnoreCase(call.param("isDraft"));
        if (!draft) {
            for (JsonElement element : poll.getAsJsonArray("Questions")) {
                JsonObject question = element.getAsJsonObject();
                JsonObject answer = answers.getAsJsonObject(question.get("Id").getAsString());
                if (question.get("IsRequired").getAsBoolean() && (answer == null || answer.size() == 0)) {
                    call.json(400, Call.modelState("", "Responda a pergunta obrigatória: " + question.get("Question").getAsString()));
                    return;
                }
            }
        }
        if (stored == null) {
            stored = new JsonObject();
            stored.add("PollId", poll.get("Id"));
            stored.add("UserId", call.user.get("Id"));
            Backend.add("opinionPollAnswers", stored);
        }
        stored.add("Answers", answers);
        if (!draft) {
            stored.addProperty("SendedAnswerDate", LocalDateTime.now().format(DATE));
        }
    }

    /** The user's stored answers to the poll, or null. */
    static JsonObject answersOf(Call call, JsonObject poll) {
        for (JsonElement element : Backend.list("opinionPollAnswers")) {
            JsonObject answers = element.getAsJsonObject();
            if (answers.get("PollId").equals(poll.get("Id")) && answers.get("UserId").equals(call.user.get("Id"))) {
                return answers;
            }
        }
        return null;
    }

    /** A copy of the poll whose questions hold the user's answers, with the sent date and who sent it. */
    static JsonObject withAnswers(Call call, JsonObject poll) {
        JsonObject copy = poll.deepCopy();
        JsonObject stored = answersOf(call, poll);
        if (stored == null) {
            return copy;
        }
        for (JsonElement element : copy.getAsJsonArray("Questions")) {
            JsonObject question = element.getAsJsonObject();
            JsonObject answer = stored.getAsJsonObject("Answers").getAsJsonObject(question.get("Id").getAsString());
            for (String field : ANSWER_FIELDS) {
                if (answer != null && answer.has(field)) {
                    question.add(field, answer.get(field));
                }
            }
        }
        if (stored.has("SendedAnswerDate")) {
            copy.add("SendedAnswerDate", stored.get("SendedAnswerDate"));
            copy.add("UserNameWhoAnswered", call.user.get("FullName"));
        }
        return copy;
    }

    /** Menu badge: the user's polls of one kind not answered yet. */
    static int unanswered(Call call, boolean daily) {
        int count = 0;
        for (JsonElement element : Backend.list("opinionPolls")) {
            JsonObject poll = element.getAsJsonObject();
            if (poll.get("Daily").getAsBoolean() == daily && call.sees(poll)) {
                JsonObject stored = answersOf(call, poll);
                count += stored == null || !stored.has("SendedAnswerDate") ? 1 : 0;
            }
        }
        return count;
    }
}
