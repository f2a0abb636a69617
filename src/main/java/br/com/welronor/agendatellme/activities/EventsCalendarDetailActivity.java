/*
 * Shows one school calendar event and lets the user keep a copy of it in a Google calendar on the
 * device. The event fields come either from the intent extras or, when no date extra is present,
 * from a GET of v2/calendars/{id}. Both paths fill the same fields and then call
 * bindDataEventCaledar and tryConfigCalendarSync. A device event is linked to the school event by
 * an extended property named EventCalendarId whose value is the school event id. That link is how
 * an existing copy is found, shown as a checked switch, and deleted. Calendar work needs three
 * permissions and a chosen Google account, and both are obtained asynchronously and picked up
 * again in the result callbacks.
 */
package br.com.welronor.agendatellme.activities;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.AttachmentsAdapter;
import br.com.welronor.agendatellme.adapters.CalendarSyncAdapter;
import br.com.welronor.agendatellme.components.DateCard;
import br.com.welronor.agendatellme.components.ProgressDrawable;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.entities.EventCalendar;
import br.com.welronor.agendatellme.entities.GoogleAccount;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.sharedpreferences.GoogleAccountStorage;
import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.StringHelper;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventsCalendarDetailActivity extends ApiActivity {

    /**
     * Intent keys read once in onCreate. EXTRA_DATE must hold a Date and EXTRA_ATTACHMENT an
     * AttachmentData, because both are cast from serializable extras. EXTRA_TYPE_COLOR is read as
     * a long.
     */
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_CLASS_NAME = "extra_class_name";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    public static final String EXTRA_ATTACHMENT = "extra_attachment";
    public static final String EXTRA_TYPE_COLOR = "extra_type_color";

    public static final String RESOURCE_TITLE = "calendar_event_title";

    /**
     * Null until an account is loaded from storage or picked. Every calendar query or insert here
     * builds its URI or arguments from the account's name and type, so calendar work is gated on
     * this being set.
     */
    private GoogleAccount googleAccount;

    private GoogleAccountStorage googleAccountStorage;

    private Switch switchCalendar;

    private TextView labelClass;

    private DateCard dateRoutine;
    private TextView textHours;
    private TextView textClass;
    private TextView description;

    private ImageView imageAttachment;
    private RecyclerView recyclerAttachments;
    private AttachmentsAdapter attachmentsAdapter;
    private ProgressDrawable progressCircular;

    /**
     * Decided in configAttachments from the attachment bound, whether it came in the intent or
     * was loaded, to choose between the document list and the image view.
     */
    private boolean isPdf = false;

    private Snackbar snackInternetError;

    private String eventId, eventTime, eventTitle, eventClasses,
            eventDescription, hexColorTypeValue;
    private AttachmentData eventAttachment;
    private Date eventDate;

    private static final String TAG = "EventsCalendarDetailA";

    /**
     * Only the calendar row id is needed to attach a new event to the account's calendar.
     */
    final String[] calendarProjection = new String[] {
            Calendars._ID
    };

    /**
     * Only the device event id is read, either to learn whether a copy exists or to delete each
     * copy.
     */
    final String[] extendedProjection = new String[] {
            ExtendedProperties.EVENT_ID
    };

    /**
     * Ends in " = ", so getEventCursorGoogleCalendar appends the school event id directly. The
     * LIKE pattern matches any property name ending in EventCalendarId, which includes the name
     * written by addEventGoogleCalendar.
     */
    final String extendedSelection = ExtendedProperties.NAME + " like '%EventCalendarId'" + " and " + ExtendedProperties.VALUE + " = ";

    /**
     * Request code for the calendar and account permission request, matched again in
     * onRequestPermissionsResult.
     */
    private final int callbackId = 42;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_events_calendar_detail;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.main_view;
    }

    @Override
    protected void changeTitle() {
        final String defaultValue = getString(R.string.title_activity_events);
        setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultValue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressCircular = new ProgressDrawable(getActivityContext());

        googleAccountStorage = new GoogleAccountStorage(this.getApplicationContext());

        getGoogleAccount();

        final Intent intent = getIntent();

        // Formats the long as at least six lowercase hex digits. For example, 255 gives "#0000ff",
        // and a missing extra reads as 0 and gives "#000000". Color.parseColor reads this value in
        // bindDataEventCaledar.
        hexColorTypeValue = String.format("#%06x", intent.getLongExtra(EXTRA_TYPE_COLOR, 0));
        eventId = intent.getStringExtra(EXTRA_ID);
        eventTime = intent.getStringExtra(EXTRA_TIME);
        eventTitle = intent.getStringExtra(EXTRA_TITLE);
        eventDate = (Date) intent.getSerializableExtra(EXTRA_DATE);
        eventClasses = intent.getStringExtra(EXTRA_CLASS_NAME);
        eventDescription = intent.getStringExtra(EXTRA_DESCRIPTION);
        eventAttachment = (AttachmentData) intent.getSerializableExtra(EXTRA_ATTACHMENT);

        switchCalendar = findViewById(R.id.switchCalendar);

        dateRoutine = findViewById(R.id.layout_detail_date_routine);

        labelClass = findViewById(R.id.label_detail_class);

        textClass = findViewById(R.id.class_detail_name);
        textHours = findViewById(R.id.text_detail_hours);
        description = findViewById(R.id.event_description);

        imageAttachment = findViewById(R.id.calendar_pic_attachment);
        recyclerAttachments = findViewById(R.id.list_attachments);

        // Prefixes the time when one is present, so "08:00" and "Meeting" become "08:00 -
        // Meeting". A title fetched in getEvent replaces this value without the prefix.
        eventTitle = eventTime != null  ? eventTime + " - " + eventTitle : eventTitle;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerAttachments.setLayoutManager(layoutManager);

        // Starts empty; configDocuments later supplies the single PDF attachment.
        attachmentsAdapter = new AttachmentsAdapter(this, new AttachmentData[0]);

        recyclerAttachments.setAdapter(attachmentsAdapter);

        // Both attachment views stay hidden unless configAttachments shows one of them.
        imageAttachment.setVisibility(View.GONE);
        recyclerAttachments.setVisibility(View.GONE);

        snackInternetError = Snackbar.make(findViewById(R.id.draw_view), getString(R.string.error_internet), Snackbar.LENGTH_LONG);

        labelClass.setText(StringHelper.getClassLabel(this.getApplicationContext()));

        getEvent();
        setupSystemBarInsets();
    }

    /**
     * A date extra is taken to mean that all fields came from the intent, so no request is made.
     * Otherwise the event is loaded by id, and onSuccess runs the same bind and sync steps.
     */
    private void getEvent() {

        if (eventDate != null) {

            bindDataEventCaledar();
            tryConfigCalendarSync();

        } else if (!eventId.equals("")) {

            final HttpRequestParamsVN params = new HttpRequestParamsVN("3");
            final String url = "v2/calendars/" + eventId;

            mApi.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressShow();
                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    // Overwrites every field taken from the intent except eventId and the color,
                    // which keep the values that were passed.
                    final EventCalendar event = gson.fromJson(content, EventCalendar.class);

                    eventTime = event.time;
                    eventTitle = event.name;
                    eventDate = event.date;
                    eventClasses = event.classesString();
                    eventDescription = event.description;
                    eventAttachment = event.attachment;

                    bindDataEventCaledar();

                    tryConfigCalendarSync();
                }

                @Override
                public void onFailure() {
                    snackInternetError.show();
                }

                @Override
                public void onFinish() {
                    progressDismiss();
                }

            });
        }
    }

    private void bindDataEventCaledar() {

        dateRoutine.setDate(eventDate);
        textHours.setText(eventTitle);
        textClass.setText(eventClasses);
        description.setText(eventDescription);
        textHours.setTextColor(Color.parseColor(hexColorTypeValue));

        configAttachments();
    }

    /**
     * Nothing is shown when the attachment or its URL is null. Otherwise isPdf chooses between the
     * one-item document list and the inline image.
     */
    private void configAttachments() {
        if (eventAttachment != null && eventAttachment.url != null) {
            // Only a URL ending exactly in ".pdf" counts. Upper case, or a query string after the
            // extension, sends the attachment to the image path instead.
            isPdf = eventAttachment.url.endsWith(".pdf");

            if (isPdf) {
                configDocuments();
            } else {
                loadImage(eventAttachment.url);
            }
        }
    }

    private void configDocuments() {
        this.recyclerAttachments.setVisibility(View.VISIBLE);

        // Fills missing metadata from the URL so the adapter always gets a name and type. For
        // example, ".../report.pdf" gives fileName "report.pdf" and contentType "pdf".
        if (this.eventAttachment.fileName == null) {
            this.eventAttachment.fileName = getName(this.eventAttachment.url);
        }

        if (this.eventAttachment.contentType == null) {
            this.eventAttachment.contentType = getType(this.eventAttachment.url);
        }

        AttachmentData[] attachments = new AttachmentData[] {this.eventAttachment};

        this.attachmentsAdapter.setAttachments(attachments);
    }

    /**
     * Loads the URL into imageAttachment and shows the drawable from
     * progressCircular.getCircular() as a placeholder while the image loads.
     */
    private void loadImage(String url) {
        imageAttachment.setVisibility(View.GONE);

        GlideApp.with(getActivityContext()).load(url).placeholder(progressCircular.getCircular()).into(imageAttachment);

        imageAttachment.setVisibility(View.VISIBLE);
    }

    /**
     * Cuts off a query string, then keeps the text after the last path separator. For example,
     * "/files/report.pdf?x=1" becomes "/files/report.pdf" and then "report.pdf". A '?' at index 0
     * is kept, because only last > 0 cuts. Null or empty input returns "".
     */
    public static String getName(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        int last = url.lastIndexOf('?');
        if (last > 0) {
            url = url.substring(0, last);
        }
        last = url.lastIndexOf(File.separatorChar);
        if (last >= 0) {
            url = url.substring(last + 1);
        }
        return url;
    }

    /**
     * Returns "pdf" for a URL ending in ".pdf" and null otherwise. The url must be non-null, which
     * configAttachments ensures before it calls configDocuments.
     */
    public static String getType(String url) {
        if (url.endsWith(".pdf")) {
            return "pdf";
        }

        return null;
    }

    /**
     * Does its work only when all three permissions are granted. Otherwise it asks for them, and
     * onRequestPermissionsResult calls this method again once every result is granted.
     */
    private void tryConfigCalendarSync() {
        if (    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {

            // May start the account chooser and return at once. googleAccount is then still null,
            // so the method stops here and onActivityResult carries on after a pick.
            getUserAccount();

            if (googleAccount == null) return;

            final ContentResolver cr = getContentResolver();

            // Any extended-property row for this event means a device copy already exists, so the
            // switch starts checked.
            final Cursor cursor = getEventCursorGoogleCalendar(cr);

            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    switchCalendar.setChecked(true);
                }

                cursor.close();
            }

            // The listener is attached only after the initial setChecked. Because of this order,
            // restoring the switch state does not insert a duplicate event.
            configCalendarSync();

        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR, Manifest.permission.GET_ACCOUNTS}, callbackId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == callbackId) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                tryConfigCalendarSync();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Looks the switch up again by id, which returns the same view held in the switchCalendar
     * field.
     */
    public void configCalendarSync() {
        Switch switchCalendar = findViewById(R.id.switchCalendar);

        switchCalendar.setOnCheckedChangeListener(onChangeSwitchCalendar);
    }

    /**
     * Checking the switch inserts a new device event into the account's calendar. Unchecking it
     * deletes every device event linked to this school event through the extended property.
     */
    private final CompoundButton.OnCheckedChangeListener onChangeSwitchCalendar = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Ignores the toggle silently when read permission is missing.
            if (ActivityCompat.checkSelfPermission(EventsCalendarDetailActivity.this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            final ContentResolver cr = getContentResolver();

            if (isChecked) {
                getUserAccount();

                if (googleAccount == null) {
                    // Turns the switch back off while no account exists. After a pick,
                    // onActivityResult checks it again.
                    switchCalendar.setChecked(false);
                    return;
                }

                // calendarId is 0 when no calendar matching the account was found.
                long calendarId = getCalendarIdCursorGoogleCalendar(cr);
                addEventGoogleCalendar(cr, calendarId);

            } else {

                final Cursor cursor = getEventCursorGoogleCalendar(cr);

                if (cursor != null) {
                    try {
                        final int EVENT_ID_INDEX = cursor.getColumnIndex(ExtendedProperties.EVENT_ID);
                        // A missing column ends the delete early, and the finally block still
                        // closes the cursor.
                        if (EVENT_ID_INDEX == -1) {
                            Log.w(TAG, "Column index for EVENT_ID is invalid.");
                            return;
                        }

                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            do {
                                long eventId = cursor.getLong(EVENT_ID_INDEX);
                                // Each linked device event is deleted by its own id, so all copies
                                // of the same school event are removed.
                                String where = Calendars._ID + " = " + eventId;
                                cr.delete(Events.CONTENT_URI, where, null);
                            } while (cursor.moveToNext());
                        }
                    }
                    finally {
                        cursor.close();
                    }
                }
            }
        }
    };

    /**
     * Keeps an account that is already loaded; the chooser opens only when none is set.
     */
    private void getUserAccount() {
        if (googleAccount != null) return;

        pickUserAccount();
    }

    private void getGoogleAccount() {
        googleAccount = googleAccountStorage.getGoogleAccount();
    }

    /**
     * Saves the pick and reloads it, so googleAccount always holds what the storage returns.
     */
    private void setGoogleAccount(String name, String type) {
        googleAccountStorage.saveGoogleAccount(name, type);
        getGoogleAccount();
    }

    public void pickUserAccount() {
        final String[] accountTypes = new String[] {"com.google"};
        // Limits the chooser to Google accounts. The result arrives in onActivityResult under
        // REQUEST_CODE_PICK_ACCOUNT.
        final Intent intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    int REQUEST_CODE_PICK_ACCOUNT = 23;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                setGoogleAccount(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                // Shows any copy the new account already has and attaches the listener, which then
                // inserts the device event when checking the switch changes it.
                tryConfigCalendarSync();
                switchCalendar.setChecked(true);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Conta não selecionada", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * googleAccount must be non-null. The selection matches linking properties whose value equals
     * this school event id.
     */
    private Cursor getEventCursorGoogleCalendar(ContentResolver cr) {
        String selection = extendedSelection + eventId;

        Uri extendedUri = CalendarSyncAdapter.asSyncAdapter(ExtendedProperties.CONTENT_URI, googleAccount.name, googleAccount.type);
        return cr.query(extendedUri, extendedProjection, selection, null, null);
    }

    /**
     * Takes the first calendar whose account name, account type and owner all match the chosen
     * account. It returns 0 when there is no such calendar or when the _ID column is missing.
     */
    private long getCalendarIdCursorGoogleCalendar(ContentResolver cr) {
        final String selection = "((" + Calendars.ACCOUNT_NAME + " = ?) AND ("
                + Calendars.ACCOUNT_TYPE + " = ?) AND ("
                + Calendars.OWNER_ACCOUNT + " = ?))";

        final String[] selectionArgs = new String[] {googleAccount.name, googleAccount.type, googleAccount.name};
        final Cursor cursor = cr.query(Calendars.CONTENT_URI, calendarProjection, selection, selectionArgs, null);
        long calId = 0;

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final int CALENDAR_ID_INDEX = cursor.getColumnIndex(Calendars._ID);
                    if (CALENDAR_ID_INDEX != -1) {
                        calId = cursor.getLong(CALENDAR_ID_INDEX);
                    } else {
                        Log.w(TAG, "Column index for _ID is invalid.");
                    }
                } else {
                    Log.w(TAG, "Calendario do usuário não encontrado");
                }
            } finally {
                cursor.close();
            }
        }

        return calId;
    }

    /**
     * Builds the start time from eventDate at local midnight plus eventTime. eventTime must begin
     * with a two-digit hour, one separator character and two-digit minutes, so "14:30" adds 14
     * hours and 30 minutes.
     */
    private void addEventGoogleCalendar(ContentResolver cr, long calId) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(eventDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // An empty eventTime adds nothing here. Because it is still non-null, the check below
        // turns it into a timed event at local midnight.
        if (eventTime != null && !eventTime.equals("")) {
            calendar.add(Calendar.HOUR, Integer.parseInt(eventTime.substring(0, 2)));
            calendar.add(Calendar.MINUTE, Integer.parseInt(eventTime.substring(3, 5)));
        }

        long startTime = calendar.getTimeInMillis();

        ContentValues values = new ContentValues();

        if (eventTime != null) {
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        } else {
            // Without a time, the event is all-day in UTC, starting at local midnight plus the
            // zone and daylight offsets. For example, UTC-3 has an offset of -10800000, so three
            // hours are taken off 03:00 UTC, which lands on 00:00 UTC of the same date.
            startTime = startTime + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
            values.put(Events.ALL_DAY, true);
            values.put(Events.EVENT_TIMEZONE, "UTC");
        }

        values.put(Events.CALENDAR_ID, calId);
        values.put(Events.DTSTART, startTime);
        // The end equals the start, so the event has no duration.
        values.put(Events.DTEND, startTime);
        values.put(Events.TITLE, eventTitle);
        values.put(Events.DESCRIPTION, eventDescription);
        values.put(Events.HAS_ALARM, 0);
        values.put(Events.HAS_EXTENDED_PROPERTIES, 1);

        Uri eventUri = cr.insert(Events.CONTENT_URI, values);

        if (eventUri != null) {
            // The inserted URI ends in the new event id. The extended property written below ties
            // that id to this school event, so later queries and deletes can find it.
            long eventId = Long.parseLong(eventUri.getLastPathSegment());
            ContentValues extendedValues = new ContentValues();
            extendedValues.put(ExtendedProperties.EVENT_ID, eventId);
            extendedValues.put(ExtendedProperties.NAME, "EventCalendarId");
            extendedValues.put(ExtendedProperties.VALUE, this.eventId);

            Uri extendedUri = CalendarSyncAdapter.asSyncAdapter(ExtendedProperties.CONTENT_URI, googleAccount.name, googleAccount.type);

            cr.insert(extendedUri, extendedValues);
        }
    }
}
