/*
 * Downloads a file into the public Downloads folder through the system DownloadManager and then
 * opens it. onHandleIntent reads the URL and file-name extras, derives a MIME type from the name's
 * extension, enqueues the request and blocks its worker thread on event. The receiver registered
 * in onCreate checks the download's status: success opens the file and sets event, failure only
 * sets it, and either lets onHandleIntent return. Any other outcome leaves the five-minute wait to
 * end it.
 */
package br.com.welronor.agendatellme.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.util.AutoResetEvent;
import br.com.welronor.agendatellme.util.StringHelper;

import java.io.File;

public class DownloadService extends IntentService {

    /**
     * Shared by the worker thread, which waits on it, and the receiver path, which sets it.
     */
    final AutoResetEvent event = new AutoResetEvent(false);

    public static final String DOWNLOAD_URL_MESSAGE = "br.com.welronor.agendatellme.DOWNLOAD_URL_MESSAGE";
    public static final String DOWNLOAD_FILE_NAME = "br.com.welronor.agendatellme.DOWNLOAD_FILE_NAME";

    private BroadcastReceiver receiver;
    private DownloadManager manager;
    /**
     * Id of the latest enqueued request, the only one the receiver queries.
     */
    private long downloadId;

    private String mMimeType;
    private String fileName;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        receiver = new DownloadBroadcastReceiver();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        // From API 34 the overload with RECEIVER_EXPORTED is used so broadcasts from another
        // process, such as the download provider, can reach this receiver; older releases use the
        // plain overload.
        if (Build.VERSION.SDK_INT >= 34) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        final String url = intent.getStringExtra(DOWNLOAD_URL_MESSAGE);
        if (url == null) return;

        // Kept in fields because the receiver, running on the main thread, needs the MIME type
        // later.
        fileName = intent.getStringExtra(DOWNLOAD_FILE_NAME);

        mMimeType = getMimeTypeFromFileName();

        startDownload(url, fileName);

        // Keep the service alive until the download is shown or the wait times out
        try {
            // 5 × 60,000 ms = 300,000 ms. An interrupt also ends the wait, and IntentService then
            // moves to the next queued intent or stops.
            event.waitOne(DateUtils.MINUTE_IN_MILLIS * 5);
        } catch (InterruptedException ignored) {
        }
    }

    private void startDownload(String url, String fileName) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloadsDir.mkdirs();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        StringHelper.sanitizeFilename(fileName));
        // enqueue returns at once; completion arrives later as an ACTION_DOWNLOAD_COMPLETE
        // broadcast.
        downloadId = manager.enqueue(request);
    }

    public class DownloadBroadcastReceiver extends BroadcastReceiver {
        private static final String TAG = "DownloadBroadcastRece";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // downloadedId is read but the query uses downloadId, so any completion broadcast
                // triggers a check of this service's own download.
                long downloadedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = manager.query(query);

                // With no row, or a status such as pending or paused, event is not set, so only
                // the timeout ends the wait.
                if (cursor.moveToFirst()) {
                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);

                        // A successful download is shown and releases the wait; a failed one only
                        // releases it.
                        if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                            Uri uri = manager.getUriForDownloadedFile(downloadId);
                            showDownload(uri);
                        } else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                            event.set();
                        }
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Column not found", e);
                    }
                }
                // Closed outside the try so the cursor is released even when the status column is
                // missing.
                cursor.close();
            }
        }
    }

    /**
     * With a known MIME type it opens a viewer for it, falling back to the system Downloads screen
     * if no activity accepts it. With no type it only shows a toast. Both paths then set event.
     */
    private void showDownload(Uri uri) {
        if (mMimeType != null) {
            Intent show = new Intent(Intent.ACTION_VIEW);
            show.setDataAndType(uri, mMimeType);
            // NEW_TASK is required because a Service has no activity task to start into.
            show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            show.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(show);
            } catch (Exception e) {
                openDownloadManager();
            }
        } else {
            showCouldNotOpenFile();
        }

        event.set();
    }

    private void openDownloadManager() {
        Intent showDownloads = new Intent();
        showDownloads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showDownloads.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(showDownloads);
    }

    private void showCouldNotOpenFile() {
        Toast.makeText(this, R.string.could_not_open_file, Toast.LENGTH_SHORT).show();
    }

    /**
     * For "report.PDF" the extension is "pdf" and the type "application/pdf". A name without a dot
     * gives a null extension and a null type.
     */
    private String getMimeTypeFromFileName() {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(fileName));

        if (type == null) return null;

        // fix type
        if (type.startsWith(".")) type = type.substring(1);
        return type;
    }

    /**
     * Cuts any query string, takes the text from the last dot and trims it at '%' or '/';
     * "file.pdf/view" gives ".pdf/view", then ".pdf", then "pdf". replaceFirst takes a regex, so
     * "." matches any first character, which here is always the dot.
     */
    private String getFileExt(String url) {
        if (url.indexOf("?") > -1) url = url.substring(0, url.indexOf("?"));
        if (url.lastIndexOf(".") == -1) return null;

        String ext = url.substring(url.lastIndexOf(".")); // Gets extension.
        if (ext.indexOf("%") > -1)
            ext = ext.substring(0, ext.indexOf("%")); // Remove '%'.
        if (ext.indexOf("/") > -1) ext = ext.substring(0, ext.indexOf("/")); // Remove '/'.
        ext = ext.toLowerCase();
        // Drop the leading dot
        ext = ext.replaceFirst(".", "");
        return ext;
    }
}
