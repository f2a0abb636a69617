/*
 * Each test starts and resets Backend, then signs ana in through the sign-in screen, so every test
 * begins from the same data on a loaded main menu. It then opens a poll from a menu entry through
 * the list screen, drives it by clicking views by their shown text, and checks what Backend stored
 * under opinionPollAnswers and which screen comes next. Dialogs are answered by pressing a button
 * on the latest AlertDialog and waiting until it closes, so later clicks run after the dialog's
 * handler.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        main = PollScreens.signIn("ana", "ana123");
    }

    /**
     * Set by open and kept so the first test can resume this same list screen after the poll
     * screen finishes; each open call replaces it.
     */
    private OpinionPollActivity list;

    /**
     * Clicks the menu entry on main, waits for the list screen, clicks the poll's row and returns
     * the poll screen started from that list.
     */
    private OpinionPollItemActivity open(String menu, String poll) {
        PollScreens.click(main, menu);
        list = (OpinionPollActivity) PollScreens.next(main, OpinionPollActivity.class);
        PollScreens.click(list, poll);
        return (OpinionPollItemActivity) PollScreens.next(list, OpinionPollItemActivity.class);
    }

    /**
     * Relies on ShadowAlertDialog holding the most recently shown dialog, so it must be called
     * right after the action that opens it; the wait stops the next step from racing the button's
     * handler.
     */
    private static void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Start.await(() -> !dialog.isShowing());
    }

    /**
     * Looks up the Backend record whose PollId equals poll; the tests treat a null result as
     * nothing stored for that poll.
     */
    private static JsonObject answers(int poll) {
        return Backend.find("opinionPollAnswers", "PollId", poll);
    }

    @Test
    public void answersEachQuestionTypeAndSends() {
        // Answering "Boa" and then pressing "Próxima" three times reaches the last question with
        // the third one still unanswered.
        OpinionPollItemActivity poll = open("Pesquisa de opinião", "Avaliação do 1º bimestre");
        PollScreens.click(poll, "Responder");
        PollScreens.click(poll, "Boa");
        PollScreens.click(poll, "Próxima");
        PollScreens.click(poll, "Próxima");
        PollScreens.click(poll, "Próxima");
        PollScreens.click(poll, "Enviar");
        assertTrue("the required third question follows an optional one", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Responda todas"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Two presses go back from the fourth question to the second, which takes several options.
        poll.findViewById(R.id.prev_button).performClick();
        poll.findViewById(R.id.prev_button).performClick();
        PollScreens.click(poll, "Robótica");
        PollScreens.click(poll, "Teatro");
        // After two picks the remaining option is disabled rather than rejected on click.
        assertFalse("a third option passes the maximum", PollScreens.find(poll.getWindow().getDecorView(), "Futebol", 0).isEnabled());
        PollScreens.click(poll, "Próxima");
        PollScreens.click(poll, "Muito satisfeito");
        PollScreens.click(poll, "Próxima");
        ((TextView) poll.findViewById(R.id.answer_text)).setText("  Mais passeios  ");
        PollScreens.click(poll, "Enviar");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Start.await(poll::isFinishing);

        JsonObject sent = answers(1);
        assertNotNull(sent.get("SendedAnswerDate"));
        // Answers are keyed by question number, and each question type stores its own field; the
        // text answer is expected without the spaces set above.
        assertEquals("{\"1\":{\"AnswerOption\":2},\"2\":{\"MultipleAnswerOptions\":[4,5]},\"3\":{\"AnswerValue\":5},"
                + "\"4\":{\"AnswerText\":\"Mais passeios\"}}", sent.get("Answers").toString());
        // RELOAD_DATA is what the list screen gets back so that it refreshes.
        assertEquals(OpinionPollItemActivity.RELOAD_DATA, shadowOf(poll).getResultCode());

        // Resuming the list by hand stands for returning to it, which is when it reloads and shows
        // the poll as "Respondida".
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        Start.await(() -> PollScreens.find(list.getWindow().getDecorView(), "Respondida", 0) != null);
        assertNotNull("the list shows the poll answered", PollScreens.find(list.getWindow().getDecorView(), "Respondida", 0));

        PollScreens.click(list, "Avaliação do 1º bimestre");
        OpinionPollItemActivity answered = (OpinionPollItemActivity) PollScreens.next(list, OpinionPollItemActivity.class);
        PollScreens.click(answered, "Ver respostas");
        // After "Ver respostas" the options are still shown but disabled.
        assertFalse("an answered poll is read-only", PollScreens.find(answered.getWindow().getDecorView(), "Boa", 0).isEnabled());
    }

    @Test
    public void aDraftIsKeptOnBackAndShownAgain() {
        OpinionPollItemActivity poll = open("Enquete diária", "Formulário diário");
        PollScreens.click(poll, "Responder");
        ((TextView) poll.findViewById(R.id.answer_text)).setText("Dormiu bem");
        poll.onBackPressed();
        Start.await(poll::isFinishing);
        // answers(3) must exist for get to be called, so going back stores a draft, but without
        // SendedAnswerDate.
        assertNull(answers(3).get("SendedAnswerDate"));

        OpinionPollItemActivity again = open("Enquete diária", "Formulário diário");
        PollScreens.click(again, "Responder");
        assertEquals("Dormiu bem", ((TextView) again.findViewById(R.id.answer_text)).getText().toString());
    }

    @Test
    public void aRequiredAnswerIsAskedForAndAChargeablePollGoesToItsCharge() {
        OpinionPollItemActivity poll = open("Pesquisa de opinião", "Excursão ao museu");
        PollScreens.click(poll, "Responder");
        PollScreens.click(poll, "Enviar");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Responda todas"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the message leaves nothing stored for poll 2.
        assertNull(answers(2));

        PollScreens.click(poll, "Sim");
        PollScreens.click(poll, "Enviar");
        // The first dialog confirms the send; the second appears only once the answer is stored,
        // which is why the wait sits between them.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Start.await(() -> answers(2) != null);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(answers(2).get("SendedAnswerDate"));
        // The FlutterActivity's shown text names the charges route with the poll's chargeable id.
        assertTrue(PollScreens.shown(PollScreens.next(poll, FlutterActivity.class)).startsWith("route: /list_of_charges?chargeableId=7\n"));
    }
}
