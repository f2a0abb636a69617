/*
 * Lets a user write a school notice of one functionality type, pick a recipient loaded from the
 * server, attach images or PDFs, and post it. onCreate reads the type from the intent, and that
 * type drives the title, the recipient endpoint and the notice type id. Picked files come back
 * through onActivityResult, are read into bytes (images are scaled and re-encoded as JPEG) and are
 * held by the attachments adapter. Pressing send clears errors, validates, then posts either
 * multipart JSON with the files or plain form fields, and on success returns RELOAD_DATA to the
 * caller.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MessageAttachmentsAdapter;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;
import br.com.welronor.agendatellme.fcm.TellmeMessageType;
import br.com.welronor.agendatellme.fragments.MessageAttachmentSheetDialogFragment;
import br.com.welronor.agendatellme.http.HttpRequestParamsV1;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.models.JsonNoticeData;
import br.com.welronor.agendatellme.util.DialogBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MessageReportActivity extends ApiActivity {

    /**
     * JPEG quality, from 0 to 100, used when re-encoding picked images.
     */
    private static final int QUALITY_IMAGE_UPLOAD = 90;
    /**
     * Length in pixels that getResizedBitmap gives the longer side of an uploaded image.
     */
    private static final int MAX_RESOLUTION_IMAGE_UPLOAD = 1024;
    /**
     * Matches each character other than ASCII letters, digits, dot and hyphen, so "my photo
     * (1).jpg" becomes "my_photo__1_.jpg".
     */
    private static final String REGEX_FILENAME = "[^a-zA-Z0-9\\.\\-]";
    private static final String REPLACEMENT_FILENAME = "_";
    /**
     * Bytes per KB; sizes are integer-divided, so 1500 bytes report as 1 KB.
     */
    private static final int KBYTES_DIVIDER = 1024;
    private static final int BUFFER_SIZE = KBYTES_DIVIDER;
    /**
     * Request codes that onActivityResult uses to tell an image pick from a PDF pick.
     */
    private static final int REQUEST_LOAD_IMG = 10;
    private static final int REQUEST_LOAD_PDF = 20;
    /**
     * Result code set after a successful send so the calling screen knows to reload its data.
     */
    public static int RELOAD_DATA = 2;
    protected MessageAttachmentsAdapter attachmentsAdapter;
    protected Spinner recipientSpinner;
    protected Button sendButton;
    protected TextView messageText;
    /**
     * Filled by setRecipientList from the server reply; spinner positions index into this list.
     */
    protected ArrayList<Recipient> recipientList;
    /**
     * Selects the title, the recipient endpoint and the notice type id; it is 1 when the intent
     * carries no value.
     */
    private int functionalityType;
    private TextView recipientError;
    private TextInputLayout messageLayout;
    /**
     * Server flag set by checkAllowAttachment; it stays false until that reply arrives, so the
     * attach menu starts hidden.
     */
    private boolean allowAttach = false;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu is built.
     */
    private MenuItem attachmentMenuItem;

    /**
     * Both listeners are handed to the attachment sheet, which calls the one matching the chosen
     * file kind.
     */
    final View.OnClickListener onClickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getImage();
        }
    };
    final View.OnClickListener onClickDocumentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPdf();
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_report;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.send_button;
    }

    @Override
    protected void changeTitle() {
        // Unknown types keep an empty default title.
        String defaultTitle = "";
        switch (functionalityType) {
            case SchoolFunctionalities.Teacher:
                defaultTitle = getString(R.string.title_activity_teacher_report);
                break;
            case SchoolFunctionalities.Coord:
                defaultTitle = getString(R.string.title_activity_coordinator_report);
                break;
            case SchoolFunctionalities.Absence:
                defaultTitle = getString(R.string.title_activity_absence_report);
                break;
            case SchoolFunctionalities.Pedagogical:
                defaultTitle = getString(R.string.title_activity_pedagogical_report);
                break;
            case SchoolFunctionalities.GeneralNotice:
                defaultTitle = getString(R.string.title_activity_general_report);
                break;
            case SchoolFunctionalities.InfirmaryHealth:
                defaultTitle = getString(R.string.title_infirmary_health_activity);
                break;

            default:
                break;
        }
        // A stored "report_title" resource overrides the per-type default.
        setTitle(resourceStorage.get("report_title", defaultTitle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionalityType = getIntent().getIntExtra("functionalityType", 1);
        // ApiActivity titled the screen before the type was known.
        changeTitle();

        // form recipient
        recipientSpinner = findViewById(R.id.recipient_spinner);
        recipientError = findViewById(R.id.recipient_error);
        // Asynchronous: the spinner stays empty until the reply sets its adapter.
        loadRecipientData();

        // form message
        messageLayout = findViewById(R.id.message_layout);
        messageText = findViewById(R.id.message_field);

        // botao enviar
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new OnClickSendButton());

        final RecyclerView attachmentsRecyclerView = findViewById(R.id.recycler_attachments);
        attachmentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Holds the picked attachments; its item count later decides between multipart and form
        // posting.
        attachmentsAdapter = new MessageAttachmentsAdapter(this);
        attachmentsRecyclerView.setAdapter(attachmentsAdapter);

        checkAllowAttachment();
        setupSystemBarInsets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_header_form, menu);
        attachmentMenuItem = menu.findItem(R.id.action_attachment);
        // Uses the flag as it is known now; checkAllowAttachment shows the item later if its reply
        // arrives after this.
        attachmentMenuItem.setVisible(allowAttach);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_attachment) {
            openChoiceFileType();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openChoiceFileType() {
        MessageAttachmentSheetDialogFragment dialogFragment = new MessageAttachmentSheetDialogFragment(onClickImageListener, onClickDocumentListener);
        dialogFragment.show(getSupportFragmentManager(), "TAG");
    }

    private  void checkAllowAttachment() {
        mApi.get("/v2/timeline/allowAttach", new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onSuccess(int statusCode, final String content) {
                // The response body is a bare JSON boolean.
                allowAttach = gson.fromJson(content, new TypeToken<Boolean>() {}.getType());
                // Before onCreateOptionsMenu has run, the menu shows allowAttach when it is made.
                if (allowAttach && attachmentMenuItem != null) {
                    attachmentMenuItem.setVisible(true);
                }
            }

        });
    }

    protected void clearFormErrors() {
        recipientError.setVisibility(View.GONE);
        messageLayout.setError(null);
    }

    protected boolean formIsValid() {
        boolean hasError = false;

        recipientError.setVisibility(View.GONE);
        // The spinner reports -1 when nothing is selected, so an empty recipient list also fails
        // this check.
        if (recipientSpinner.getSelectedItemPosition() < 0 ||
                recipientSpinner.getSelectedItemPosition() >= recipientList.size()) {
            recipientError.setText(R.string.error_field_required);
            recipientError.setVisibility(View.VISIBLE);
            hasError = true;
        }

        // Both checks always run, so both errors can show at once.
        if (TextUtils.isEmpty(messageText.getText().toString())) {
            messageLayout.setError(getString(R.string.error_field_required));
            messageLayout.requestFocus();
            hasError = true;
        }

        return !hasError;
    }

    protected void postMessage() {
        // Depends on formIsValid having confirmed that the position lies within recipientList.
        final Recipient recipient = recipientList.get(recipientSpinner.getSelectedItemPosition());
        final AsyncHttpResponseHandlerUnauthorized responseHandler = new AsyncHttpResponseHandlerUnauthorized(this) {

            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess() {
                Toast.makeText(getApplicationContext(), R.string.success_sended, Toast.LENGTH_LONG).show();
                // Sets the result before the screen closes, so the caller sees RELOAD_DATA.
                setResult(RELOAD_DATA);
                onBackPressed();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A 400 carries an ErrorModel body whose default message is shown in a dialog; any
                // failure, 400 or not, also shows the retry toast.
                if (statusCode == 400) {
                    ErrorModel errorModel = gson.fromJson(content, ErrorModel.class);
                    DialogBuilder.showErrorDialog(MessageReportActivity.this, getString(R.string.error_on_sended), errorModel.getDefault());
                }

                Toast.makeText(getApplicationContext(), R.string.error_on_sended_try_again, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        };

        // With attachments, the notice goes as JSON plus files in one multipart request; without
        // them, it goes as plain form fields.
        if(attachmentsAdapter.getItemCount() > 0)
        {
            JsonNoticeData noticeData = new JsonNoticeData(getNoticeTypeId(), messageText.getText().toString(), recipient.id, recipient.classId);
            mApi.postNoticeMultipart("Notice", gson.toJson(noticeData), attachmentsAdapter.getAttachments(), responseHandler);
        }
        else {
            HttpRequestParamsV1 params = new HttpRequestParamsV1();
            params.put("NoticeType.Id", getNoticeTypeId());
            params.put("NotificationType", "0");
            params.put("Message", messageText.getText().toString());
            params.put("Recipents[0][Id]", recipient.id);
            // The class id arrives as a string and is sent as an int only when present; a
            // non-numeric value makes parseInt throw NumberFormatException.
            if (recipient.classId != null)
                params.put("Recipents[0][ClassId]", Integer.parseInt(recipient.classId));
            mApi.post("Notice", params, responseHandler);
        }
    }

    private void loadRecipientData() {
        // The endpoint is the type's recipient name plus "/Get", queried with an empty Name
        // filter, for example "TeacherRecipient/Get".
        mApi.get(getRecipientName() + "/Get", new HttpRequestParamsV1("Name", ""), new AsyncHttpResponseHandlerUnauthorized(this) {

            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                setRecipientList(content);

                // Labels are built in list order, so spinner position i matches recipientList
                // index i.
                String[] itemList = new String[recipientList.size()];
                for (int i = 0; i < recipientList.size(); ++i) {
                    Recipient recipient = recipientList.get(i);
                    itemList[i] = getRecipientName(recipient);
                }
                ArrayAdapter<String> recipientListAdapter =
                        new ArrayAdapter<>(MessageReportActivity.this, android.R.layout.simple_spinner_item, itemList);
                recipientListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                recipientSpinner.setAdapter(recipientListAdapter);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Snackbar.make(sendButton.getRootView(), R.string.error_internet, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });
    }

    protected void setRecipientList(String content) {
        // The anonymous TypeToken subclass keeps the generic element type available to Gson at
        // runtime.
        TypeToken<ArrayList<Recipient>> token = new TypeToken<ArrayList<Recipient>>() {
        };
        recipientList = gson.fromJson(content, token.getType());
    }

    private void getImage()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks a single image from the shared media store.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_LOAD_IMG);
    }

    private void getPdf()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        // Asks the picker to grant read access to the returned content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_LOAD_PDF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Files are read on this thread between progressShow and progressDismiss.
        progressShow();

        if (requestCode == REQUEST_LOAD_IMG && resultCode == RESULT_OK)
        {
            final Uri imageUri = data.getData();

            if (imageUri == null)
                return;

            AttachmentData attachmentData = getAttachmentData(imageUri);
            attachmentData.contentType = AttachmentData.EXTERNAL_CONTENT_TYPE_IMAGE;
            try {
                attachmentData.bytesToSend = loadBytesImage(imageUri);
                // Replaces the size reported by the provider with the size of the bytes actually
                // sent, which for images is the re-encoded JPEG.
                attachmentData.sizeKB = attachmentData.bytesToSend.length / KBYTES_DIVIDER;
            } catch (IOException e) {
                e.printStackTrace();
            }
            attachmentsAdapter.addItem(attachmentData);
        }

        if (requestCode == REQUEST_LOAD_PDF && resultCode == RESULT_OK)
        {
            final Uri documentUri = data.getData();

            if (documentUri == null)
                return;

            AttachmentData attachmentData = getAttachmentData(documentUri);
            attachmentData.contentType = AttachmentData.EXTERNAL_CONTENT_TYPE_PDF;
            try {
                // PDF bytes are sent unchanged.
                attachmentData.bytesToSend = loadBytesDocument(documentUri);
                attachmentData.sizeKB = attachmentData.bytesToSend.length / KBYTES_DIVIDER;
            } catch (IOException e) {
                e.printStackTrace();
            }
            attachmentsAdapter.addItem(attachmentData);
        }

        progressDismiss();
    }

    private AttachmentData getAttachmentData(Uri docUri) {
        AttachmentData attachmentData = new AttachmentData();
        // The URI string is kept as the attachment's url.
        attachmentData.url = docUri.toString();

        // The MediaStore name and size columns have the same names as the OpenableColumns ones, so
        // providers outside the media store that follow OpenableColumns can answer this query too.
        String [] proj={MediaStore.Images.Media.DISPLAY_NAME ,MediaStore.Images.Media.SIZE};
        Cursor cursor = getContentResolver().query(docUri, proj, null, null, null );
        // When the provider returns no cursor, fileName and sizeKB stay unset.
        if(cursor != null) {
            cursor.moveToFirst();

            String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            int sizeBytes = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            cursor.close();

            attachmentData.fileName = filename.replaceAll(REGEX_FILENAME, REPLACEMENT_FILENAME);
            attachmentData.sizeKB = sizeBytes / KBYTES_DIVIDER;
        }

        return attachmentData;
    }

    byte[] loadBytesImage(Uri noticeAttachmentUri) throws IOException
    {
        // decodeStream returns null for data that is not a decodable image, a read failure.
        Bitmap originalImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(noticeAttachmentUri));
        if (originalImage == null) {
            throw new IOException("Not an image: " + noticeAttachmentUri);
        }
        // Scaling happens before encoding, so the longer side of the upload is
        // MAX_RESOLUTION_IMAGE_UPLOAD pixels.
        originalImage = getResizedBitmap(originalImage, MAX_RESOLUTION_IMAGE_UPLOAD);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The output is always JPEG at QUALITY_IMAGE_UPLOAD, whatever the source format.
        originalImage.compress(Bitmap.CompressFormat.JPEG, QUALITY_IMAGE_UPLOAD, stream);
        return stream.toByteArray();
    }

    byte[] loadBytesDocument(Uri noticeAttachmentUri) throws IOException
    {
        ByteArrayOutputStream outputStream;
        InputStream inputStream = getContentResolver().openInputStream(noticeAttachmentUri);
        if (inputStream != null)
        {
            int bytesRead;
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];

            // Copies in BUFFER_SIZE chunks until read returns -1 at the end of the stream.
            while((bytesRead = inputStream.read(buffer)) >= 0)
                outputStream.write(buffer, 0, bytesRead);

            return outputStream.toByteArray();
        }
        // A provider that yields no stream gives an empty array, so sizeKB becomes 0.
        return new byte[0];
    }

    public Bitmap getResizedBitmap(Bitmap bm, int maxSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // A ratio above 1 means landscape, so the width is pinned to maxSize; otherwise the height
        // is pinned. For example, 3000x2000 gives a ratio of 1.5 and becomes 1024x682, and
        // 2000x3000 becomes 682x1024.
        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        // The longer side is always set to maxSize, so smaller images are scaled up too; the
        // filter flag smooths the result.
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    protected String getRecipientName(final Recipient recipient) {
        // A non-empty class name is appended in parentheses, as in "Name (Class)".
        if (!recipient.className.equals(""))
            return String.format("%s (%s)", recipient.name, recipient.className);
        return recipient.name;
    }

    /**
     * Gives the recipient endpoint prefix for each type; unknown types give "", so the request
     * goes to "/Get".
     */
    protected String getRecipientName() {
        switch (functionalityType) {
            case SchoolFunctionalities.Teacher:
                return "TeacherRecipient";
            case SchoolFunctionalities.Coord:
                return "CoordinatorRecipient";
            case SchoolFunctionalities.Absence:
                return "AbsenceRecipient";
            case SchoolFunctionalities.Pedagogical:
                return "PedagogicalRecipient";
            case SchoolFunctionalities.GeneralNotice:
                return "GeneralRecipient";
            case SchoolFunctionalities.InfirmaryHealth:
                return "InfirmaryHealthRecipient";
            default:
                return "";
        }
    }

    /**
     * Notice type sent to the server is the enum ordinal, so reordering TellmeMessageType changes
     * the ids sent. Occurrence has no recipient endpoint or title above.
     */
    protected int getNoticeTypeId() {
        switch (functionalityType) {
            case SchoolFunctionalities.Teacher:
                return TellmeMessageType.TeacherMessage.ordinal();
            case SchoolFunctionalities.Coord:
                return TellmeMessageType.NoticeMessage.ordinal();
            case SchoolFunctionalities.Absence:
                return TellmeMessageType.AbsenceMessage.ordinal();
            case SchoolFunctionalities.Pedagogical:
                return TellmeMessageType.PedagogicalMessage.ordinal();
            case SchoolFunctionalities.GeneralNotice:
                return TellmeMessageType.GeneralMessage.ordinal();
            case SchoolFunctionalities.Occurrence:
                return TellmeMessageType.OccurrenceMessage.ordinal();
            case SchoolFunctionalities.InfirmaryHealth:
                return TellmeMessageType.InfirmaryMessage.ordinal();
            default:
                // Unknown types send 0, the ordinal of the first TellmeMessageType constant.
                return 0;
        }
    }

    // region EventHandlers

    private final class OnClickSendButton implements View.OnClickListener {
        @Override
        public void onClick(View button) {
            // Errors from a previous attempt are cleared before validating again, and nothing is
            // posted unless both checks pass.
            clearFormErrors();
            if (formIsValid()) {
                postMessage();
            }
        }
    }

    // endregion
}
