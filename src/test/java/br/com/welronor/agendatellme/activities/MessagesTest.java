/*
 * Robolectric tests of message threads and the report forms. Before each test, credentials are
 * stored, an authenticated session is opened with a direct POST to Backend, and the Picked
 * provider is registered. Each screen is built by start() from the intent its caller would give
 * it, and Start.await waits for its asynchronous loads before acting. Results are checked on
 * screen and in Backend's records. Forms that send must finish with RELOAD_DATA. Helpers attach
 * files through the menu's sheet and the picker's result, choose dates, and tick list rows.
 */
package br.com.welronor.agendatellme.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.welronor.agendatellme.Start.await;
import static br.com.welronor.agendatellme.Start.find;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.Installation;

/**
 * Threads and writing against the backend stand-in, signed in as ana (Lucas 1, class 1;
 * Marina 2, class 2). Each screen starts with the intent its timeline gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void signIn() throws IOException {
        Backend.start();
        Backend.reset();
        // The stored credentials let the app's own calls act as the test user for the whole test.
        new UserCredentialsStorage(RuntimeEnvironment.getApplication())
                .saveUserCredentials("ana", "ana123", "maplebearchacaraklabin", "pt-BR", "Maple Bear");
        // The app's cookie store keeps the session cookie, which the multipart upload goes by.
        new TellMeAPI(RuntimeEnvironment.getApplication());
        // HttpURLConnection consults the default CookieHandler, so the session cookie from this
        // answer ends up where the app's later requests look for it.
        HttpURLConnection connection = (HttpURLConnection) new URL(AssetsFileReader.getApiProperties(RuntimeEnvironment.getApplication()).getProperty("apiUrl") + "/maplebearchacaraklabin/api/v2/auth").openConnection();
        // setDoOutput switches the request to POST and sends the form-encoded body with this
        // device's installation id.
        connection.setDoOutput(true);
        try (OutputStream body = connection.getOutputStream()) {
            body.write(("UserName=ana&Password=ana123&Installation=" + Installation.id(RuntimeEnvironment.getApplication())).getBytes());
        }
        // Requiring 200 here makes a failed sign-in fail the test at once, instead of surfacing
        // later as a confusing screen failure.
        assertEquals(200, connection.getResponseCode());
        // The authority "picked" is what pick() puts in the content URIs it hands back as the
        // picker's choice.
        Robolectric.setupContentProvider(Picked.class, "picked");
    }

    @Test
    public void threadShowsItsMessagesTakesAnAnswerAndChecksAMessage() {
        MessageChatActivity chat = start(MessageChatActivity.class, thread(1, false));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The thread first shows its newest messages; scrolling to position 0 brings the oldest
        // into view so they can be found.
        await(() -> find(list, "Nós que agradecemos.") != null);
        assertTrue(find(list, "Combinado, obrigada!") != null);
        list.scrollToPosition(0);
        await(() -> find(list, "Quem puder, mande também protetor solar.") != null);

        ((View) find(list, "Quem puder, mande também protetor solar.").getParent().getParent()).findViewById(R.id.icon_message_check).performClick();
        // The check icon marks message 1 as read by user 1 on Backend.
        await(() -> Backend.find("messages", "Id", 1).getAsJsonArray("readBy").contains(new JsonPrimitive(1)));

        ((TextView) chat.findViewById(R.id.et_answer_thread)).setText("Mando, sim.");
        chat.findViewById(R.id.bt_answer_thread).performClick();
        await(() -> find(list, "Mando, sim.") != null);
        // The answer is stored as user 1's, and notice 1's comment count rises to 4.
        assertEquals(1, Backend.find("messages", "Text", "Mando, sim.").get("userId").getAsInt());
        assertEquals(4, Backend.find("notices", "Id", 1).get("commentsCount").getAsInt());
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnMessage() {
        RecyclerView list = start(MessageChatActivity.class, thread(2, false)).findViewById(R.id.recycler_view);
        await(() -> find(list, "Até segunda.") != null);
        // rows 2-6: Marta's two pictures, an edited, a deleted and a read message; 8-10: ana's edited, deleted and plain one
        ViewGroup pictures = Start.rebind(list, 2, 3).findViewById(R.id.linear_layout_chat_item);
        assertEquals("Piquenique", ((TextView) pictures.getChildAt(0)).getText().toString());
        // After passing through the picture, edited and deleted rows, a holder ending on the read
        // message must show only its text and the check icon.
        View read = Start.rebind(list, 3, 4, 5, 6);
        assertEquals(View.VISIBLE, read.findViewById(R.id.text_message).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.linear_layout_chat_item).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.text_edited).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.text_deleted).getVisibility());
        assertEquals(View.VISIBLE, read.findViewById(R.id.icon_message_check).getVisibility());
        // performClick returns false because no click listener is set for a message already read.
        assertFalse(read.findViewById(R.id.icon_message_check).performClick());
        // A holder ending on the user's plain message must hide the edited and deleted marks left
        // by the rows before it.
        View own = Start.rebind(list, 8, 9, 10);
        assertEquals(View.VISIBLE, own.findViewById(R.id.text_message).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.text_edited).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.text_deleted).getVisibility());
    }

    @Test
    public void closedTopicHasNoAnswerBoxAndTheStandInRefusesAnAnswer() {
        // closeTopic "true" in the intent hides the whole answer area.
        assertEquals(View.GONE, start(MessageChatActivity.class, thread(1, true)).findViewById(R.id.chat_layout).getVisibility());

        // Here the intent says open but Backend has closed the notice, so the answer is sent and
        // refused.
        Backend.find("notices", "Id", 1).addProperty("isClosed", true);
        MessageChatActivity chat = start(MessageChatActivity.class, thread(1, false));
        ((TextView) chat.findViewById(R.id.et_answer_thread)).setText("Ainda dá?");
        chat.findViewById(R.id.bt_answer_thread).performClick();
        // The refusal appears as the text of the latest dialog, and no message is stored.
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Este assunto está encerrado.") != null);
        assertNull(Backend.find("messages", "Text", "Ainda dá?"));
    }

    @Test
    public void teacherNoticeIsSentWithoutThenWithAnImageScaledDown() throws IOException {
        TeacherMessageReportActivity form = start(TeacherMessageReportActivity.class, new Intent());
        Spinner recipients = form.findViewById(R.id.recipient_spinner);
        // Two recipients are listed, and the first is selected by default.
        await(() -> recipients.getCount() == 2);
        assertEquals("Marta Alves (1º Ano A)", recipients.getSelectedItem());
        form.findViewById(R.id.send_button).performClick();
        // An empty message is refused on the form with error_field_required before anything is
        // sent.
        assertEquals(form.getString(R.string.error_field_required), String.valueOf(((TextInputLayout) form.findViewById(R.id.message_layout)).getError()));

        // The stored message must match exactly, so characters such as + and & that form encoding
        // treats specially must survive the trip.
        send(form, "Lucas vai sair 1h+ mais cedo hoje & amanhã.");
        JsonObject notice = Backend.find("notices", "message", "Lucas vai sair 1h+ mais cedo hoje & amanhã.");
        // A notice from this form is stored with type 3 and tied to student 1.
        assertEquals(3, notice.get("type").getAsInt());
        assertEquals(1, notice.get("studentId").getAsInt());

        TeacherMessageReportActivity withImage = start(TeacherMessageReportActivity.class, new Intent());
        await(() -> ((Spinner) withImage.findViewById(R.id.recipient_spinner)).getCount() == 2);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A 2000 by 1000 JPEG, larger than the limit the upload scales down to.
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", image);
        pick(withImage, R.id.layout_image_button, "photo (1).jpg", image.toByteArray());
        // The attached name replaces the space and both parentheses with underscores, so "photo
        // (1).jpg" becomes "photo__1_.jpg".
        assertTrue(find(withImage.findViewById(R.id.recycler_attachments), "photo__1_.jpg") != null);
        send(withImage, "Segue a receita.");

        JsonObject attachment = Backend.find("notices", "message", "Segue a receita.").getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("photo__1_.jpg", attachment.get("FileName").getAsString());
        assertEquals("image/jpeg", attachment.get("ContentType").getAsString());
        BufferedImage stored = ImageIO.read(new URL(attachment.get("Url").getAsString()));
        // The stored picture is scaled down with its 2:1 ratio kept: 2000 by 1000 becomes 1024 by
        // 512.
        assertEquals(1024, stored.getWidth());
        assertEquals(512, stored.getHeight());
    }

    @Test
    public void screenOfAFunctionalityWritesToItsKind() {
        // functionalityType 34 must give the infirmary title, one recipient, and a notice stored
        // with type 19.
        MessageReportActivity form = start(MessageReportActivity.class, new Intent().putExtra("functionalityType", 34));
        Spinner recipients = form.findViewById(R.id.recipient_spinner);
        await(() -> recipients.getCount() == 1);
        assertEquals(form.getString(R.string.title_infirmary_health_activity), form.getTitle().toString());
        send(form, "Lucas está com tosse.");
        assertEquals(19, Backend.find("notices", "message", "Lucas está com tosse.").get("type").getAsInt());
    }

    @Test
    public void absenceOfTwoStudentsIsReportedFromTodayOn() {
        AbsenceStudentReportActivity form = start(AbsenceStudentReportActivity.class, new Intent());
        RecyclerView students = form.findViewById(R.id.recycler_students);
        // Both students of the user must be listed before rows can be ticked.
        await(() -> students.getAdapter() != null && students.getChildCount() == 2);
        check(students, "Lucas Souza (1º Ano A)");
        check(students, "Marina Souza (Infantil 4 B)");
        ((TextView) form.findViewById(R.id.message_field)).setText("Consulta médica.");

        // Yesterday is refused: error_date shows and the form stays open.
        pickDay(form, -1);
        form.findViewById(R.id.send_button).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_date).getVisibility());
        // Today is accepted, and the form finishes once the report is sent.
        pickDay(form, 0);
        form.findViewById(R.id.send_button).performClick();
        await(form::isFinishing);
        // A date chosen on one form must not carry over, so the next new form still starts on
        // today.
        pickDay(start(AbsenceStudentReportActivity.class, new Intent()), 1);
        TextView nextForm = start(AbsenceStudentReportActivity.class, new Intent()).findViewById(R.id.absense_date);
        assertEquals("a new form starts today", DateParser.toDateString(new Date()), nextForm.getText().toString());

        assertEquals(AbsenceStudentReportActivity.RELOAD_DATA, shadowOf(form).getResultCode());
        // One notice is stored per ticked student, so two students give two notices with the same
        // message.
        int reported = 0;
        for (JsonElement notice : Backend.list("notices")) {
            reported += new JsonPrimitive("Consulta médica.").equals(notice.getAsJsonObject().get("message")) ? 1 : 0;
        }
        assertEquals(2, reported);
    }

    @Test
    public void serviceChannelRequestAndExitAuthorisationWithJustifications() {
        ServiceChannelMessageReportActivity form = start(ServiceChannelMessageReportActivity.class, new Intent());
        Spinner channels = form.findViewById(R.id.recipient_spinner);
        RecyclerView students = form.findViewById(R.id.recycler_students);
        // The wait covers both lists, because the channels and students load separately.
        await(() -> channels.getCount() == 3 && students.getChildCount() == 2);
        check(students, "Marina Souza (Infantil 4 B)");
        send(form, "Preciso de uma declaração de matrícula.");
        // The request is stored under the channel the spinner selects by default.
        assertEquals("Secretaria", Backend.find("notices", "message", "Preciso de uma declaração de matrícula.").get("serviceChannelName").getAsString());

        ServiceChannelMessageReportActivity exit = exitForm();
        exit.findViewById(R.id.send_button).performClick();
        // Left empty, the justification text gets error_field_required and nothing is sent.
        assertEquals(exit.getString(R.string.error_field_required), String.valueOf(((TextView) exit.findViewById(R.id.edit_text_justify)).getError()));

        ((TextView) exit.findViewById(R.id.edit_text_justify)).setText("Exame às 15h");
        exit.findViewById(R.id.send_button).performClick();
        await(exit::isFinishing);
        JsonObject authorisation = Backend.find("notices", "serviceChannelId", "3").getAsJsonObject("exitAuthorization");
        assertEquals("Avó Maria", authorisation.get("AuthorizedBy").getAsString());
        // The time typed as day/month/year, "10/05/2030 14:30", is sent as "2030-05-10T14:30:00".
        assertEquals("2030-05-10T14:30:00", authorisation.get("ExitTime").getAsString());
        // The ticked justification labels and the typed description are joined with blank lines
        // between them.
        assertEquals("\nConsulta médica\n\nOutros\n\nDescrição: Exame às 15h", authorisation.get("JustificationDescription").getAsString());

        // with a file the fields go in the multipart notice
        ServiceChannelMessageReportActivity withFile = exitForm();
        ((TextView) withFile.findViewById(R.id.edit_text_justify)).setText("Exame às 15h");
        // These bytes are a PDF header, enough for the picker to offer a PDF-named file.
        pick(withFile, R.id.layout_document_button, "atestado.pdf", "%PDF-1.4".getBytes());
        withFile.findViewById(R.id.send_button).performClick();
        await(withFile::isFinishing);
        // The newest notice is the last one in Backend's list, which is how the multipart send is
        // found.
        JsonObject sent = Backend.list("notices").get(Backend.list("notices").size() - 1).getAsJsonObject();
        assertEquals("2030-05-10T14:30:00", sent.getAsJsonObject("exitAuthorization").get("ExitTime").getAsString());
        assertEquals("atestado.pdf", sent.getAsJsonArray("attachments").get(0).getAsJsonObject().get("FileName").getAsString());
    }

    /** An exit authorisation for Lucas, filled but for the justification's text. */
    private static ServiceChannelMessageReportActivity exitForm() {
        ServiceChannelMessageReportActivity exit = start(ServiceChannelMessageReportActivity.class, new Intent());
        Spinner exitChannels = exit.findViewById(R.id.recipient_spinner);
        RecyclerView exitStudents = exit.findViewById(R.id.recycler_students);
        await(() -> exitChannels.getCount() == 3 && exitStudents.getChildCount() == 2);
        // Choosing the third channel turns the form into an exit authorisation: only one student
        // is left, the authorised-person fields show, and the message layout hides.
        exitChannels.setSelection(2);
        await(() -> exitStudents.getChildCount() == 1 && exit.findViewById(R.id.layout_authorize_by).isShown());
        assertEquals(View.GONE, exit.findViewById(R.id.message_layout).getVisibility());
        check(exitStudents, "Lucas Souza (1º Ano A)");
        ((TextView) exit.findViewById(R.id.time_field)).setText("10/05/2030 14:30");
        ((TextView) exit.findViewById(R.id.authorized_person_field)).setText("Avó Maria");
        // The acknowledgement checkbox is ticked before the justifications are chosen.
        exit.findViewById(R.id.checkbox_acknowledge).performClick();
        RecyclerView justifications = exit.findViewById(R.id.recycler_jusitfy);
        check(justifications, "Consulta médica");
        check(justifications, "Outros");
        return exit;
    }

    /** The gallery and the files app as the pickers hand their choice back: a named file. */
    public static class Picked extends ContentProvider {
        /**
         * Static so that pick() can set it before the result is delivered; query and openFile read
         * content.length and the bytes, so it must not be null when they run.
         */
        static byte[] content;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), content.length});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each call writes the current content to a new temporary file, so every open
                // reads the bytes set by the latest pick().
                File file = File.createTempFile("picked", null);
                Files.write(file.toPath(), content);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Intent thread(int notice, boolean closed) {
        // For example, thread(1, false) gives replyAction "Notice/1/StudentTopic", typeMessage "3"
        // and closeTopic "false", each passed as a string.
        return new Intent().putExtra("replyAction", "Notice/" + notice + "/StudentTopic")
                .putExtra("typeMessage", "3").putExtra("closeTopic", String.valueOf(closed));
    }

    /** Attaches a file through the form's menu, its sheet and the picker's answer. */
    private static void pick(MessageReportActivity form, int button, String name, byte[] content) {
        Menu menu = ((Toolbar) form.findViewById(R.id.toolbar)).getMenu();
        // The attachment item appears only after the form finishes loading, so the helper waits
        // until it is present and visible.
        await(() -> menu.findItem(R.id.action_attachment) != null && menu.findItem(R.id.action_attachment).isVisible());
        form.onOptionsItemSelected(menu.findItem(R.id.action_attachment));
        // Idling lets the bottom sheet fragment, found by the tag "TAG", show its dialog before
        // its button is clicked.
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog().findViewById(button).performClick();
        // Set before the result is handed back, because handling it queries and opens the Picked
        // provider.
        Picked.content = content;
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // The activity started for result is answered with RESULT_OK and a content URI carrying
        // the chosen name.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/" + name)));
        shadowOf(getMainLooper()).idle();
    }

    private static void send(MessageReportActivity form, String message) {
        ((TextView) form.findViewById(R.id.message_field)).setText(message);
        form.findViewById(R.id.send_button).performClick();
        // Sending is asynchronous, so the helper waits for the form to finish before checking its
        // result code.
        await(form::isFinishing);
        assertEquals(MessageReportActivity.RELOAD_DATA, shadowOf(form).getResultCode());
    }

    /** Picks a day, counted from today, in the form's date picker. */
    private static void pickDay(AbsenceStudentReportActivity form, int days) {
        form.findViewById(R.id.image_change_date).performClick();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so -1 on the first of a month gives the
        // last day of the previous month.
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, and so are those of DatePickerDialog.updateDate, so the
        // value passes straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void check(RecyclerView list, String label) {
        // Clicks the view holding that exact label, then idles so the row's selection is handled
        // before the next step.
        find(list, label).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The intent is aimed at the screen here, so callers pass only the extras their timeline
        // would give.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup runs the activity through create, start and resume and makes it visible, so its
        // views are ready to use.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
