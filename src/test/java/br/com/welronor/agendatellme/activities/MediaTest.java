/*
 * Robolectric tests for the media gallery, the document list, DownloadService, the attachments
 * adapter, the web-view screen and the terms viewer. Screens are opened through helpers inherited
 * from CalendarScreens, and waitFor polls until asynchronous loads land. Results are read back
 * from Backend's records: seen() looks at a media item's checkedBy list. download() runs
 * DownloadService against Robolectric's shadow DownloadManager, marks the request successful and
 * broadcasts completion, so the app's open-when-done path runs. Expected file URLs are built from
 * the same apiUrl property the app reads.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.Start;
import br.com.welronor.agendatellme.adapters.AttachmentsAdapter;
import br.com.welronor.agendatellme.adapters.BaseGridRecyclerViewAdapter;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.services.DownloadService;
import br.com.welronor.agendatellme.util.AssetsFileReader;

/** The media gallery, documents, downloads, attachments, web view and terms PDFs, against the stand-in. */
public class MediaTest extends CalendarScreens {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every attachment and expected download URL appends a file name to this base; for example,
     * the base plus "lista-de-material.txt" is the URL the document list must hand to
     * DownloadService.
     */
    private final String files = AssetsFileReader.getApiProperties(app).getProperty("apiUrl") + "/maplebearchacaraklabin/api/files/";

    @Test
    public void galleryListsFoldersAndPicturesMarksSeenAndChecksAll() throws InterruptedException {
        MediaGalleryActivity gallery = fromMenu("Mídias", MediaGalleryActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view_pics);
        // the folder, recreio (new) and aula-de-artes (seen); horta is another family's
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Festa junina", text(row(grid, 0), R.id.directory_name));
        // The folder's badge counts its pictures nobody has seen yet.
        assertEquals("2", text(row(grid, 0), R.id.count_media_unchecked));
        // a cell still loading a picture, reused for the folder, keeps the folder's icon
        ImageView recycled = Start.rebind(grid, 1, 0).findViewById(R.id.image_preview);
        // The drawable is kept so that assertSame can later check it is the very same instance,
        // not merely a similar icon.
        Drawable folderIcon = recycled.getDrawable();
        ImageView loaded = Start.rebind(grid, 1).findViewById(R.id.image_preview);
        // A bitmap in the freshly bound cell shows the picture load has finished, so any late
        // delivery into the reused cell would already have happened.
        waitFor(() -> loaded.getDrawable() instanceof BitmapDrawable);
        assertSame(folderIcon, recycled.getDrawable());

        // Tapping the folder opens a nested MediaGalleryActivity that lists only that folder's two
        // pictures.
        row(grid, 0).performClick();
        MediaGalleryActivity folder = open(MediaGalleryActivity.class, started(MediaGalleryActivity.class));
        RecyclerView pictures = folder.findViewById(R.id.recycler_view_pics);
        waitFor(() -> pictures.getAdapter().getItemCount() == 2);
        row(pictures, 0).performClick();
        // The slide pager shows at once, while marking the picture as seen goes to Backend
        // afterwards; settle is needed before media 4's checkedBy is read.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.view_pager_slide_media_picture).getVisibility());
        Start.settle();
        assertTrue(seen(4));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Restarting and resuming the first gallery, as when coming back from the folder, makes it
        // reload, so the folder's badge drops from 2 to 1 after one picture was seen.
        instrumentation.callActivityOnRestart(gallery);
        instrumentation.callActivityOnResume(gallery);
        RecyclerView reloaded = gallery.findViewById(R.id.recycler_view_pics);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 3);
        assertEquals("1", text(row(reloaded, 0), R.id.count_media_unchecked));
        // Reloading must not add another spacing decoration each time, or the cells' gaps would
        // grow with every return to the screen.
        assertEquals("the grid keeps its one spacing", 1, reloaded.getItemDecorationCount());

        // Check-all must mark media 2 and 5 while leaving media 6 unmarked.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_check_all));
        waitFor(() -> seen(2) && seen(5));
        assertFalse(seen(6));

        // Submitting a query filters the grid down to the one entry that matches.
        gallery.onQueryTextSubmit("artes");
        waitFor(() -> reloaded.getAdapter().getItemCount() == 1);
    }

    @Test
    public void galleryAsksAgainForAPageThatFailedOrThatARefreshOutdated() {
        MediaGalleryActivity gallery = fromMenu("Mídias", MediaGalleryActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view_pics);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        BaseGridRecyclerViewAdapter<?> adapter = (BaseGridRecyclerViewAdapter<?>) grid.getAdapter();
        // Starting a fresh load and then searching right away makes the first request's page
        // outdated; the grid must settle on the search's single result, not on the older page.
        adapter.initializeData();
        gallery.onQueryTextSubmit("artes");
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && !adapter.isLoading());

        // With Backend stopped, the reload fails and loading ends without data.
        Backend.stop();
        adapter.initializeData();
        waitFor(() -> !adapter.isLoading());
        Backend.start();
        // After Backend is back, loadData asks again and still applies the search, giving the one
        // matching entry.
        adapter.loadData();
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void documentsOpenPdfsInTheViewerAndDownloadOtherFiles() {
        DocumentsActivity documents = fromMenu("Documentos", DocumentsActivity.class);
        RecyclerView list = documents.findViewById(R.id.recycler_view_docs);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Circulares", text(row(list, 0), R.id.directory_title));
        // Start.find locates the document's title somewhere inside the second row's views.
        assertNotNull(Start.find(row(list, 1), "Calendário escolar 2025"));

        row(list, 1).performClick();
        // A PDF opens in DocumentsDetailActivity, whose two rendered pages are counted, and
        // opening it marks media 8 as seen.
        assertEquals(2, pages(open(DocumentsDetailActivity.class, started(DocumentsDetailActivity.class))));
        waitFor(() -> seen(8));

        // A file that is not a PDF goes straight to DownloadService, carrying both the full URL
        // and the bare file name as extras.
        row(list, 2).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(files + "lista-de-material.txt", download.getStringExtra(DownloadService.DOWNLOAD_URL_MESSAGE));
        assertEquals("lista-de-material.txt", download.getStringExtra(DownloadService.DOWNLOAD_FILE_NAME));

        // Opened without a PDF URL, the detail screen finishes at once and toasts
        // label_error_load_document.
        assertTrue(Robolectric.buildActivity(DocumentsDetailActivity.class).setup().get().isFinishing());
        assertEquals(app.getString(R.string.label_error_load_document), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadGoesToTheDownloadManagerAndOpensWhenDone() {
        signIn();
        Intent pdf = new Intent(app, DocumentsDetailActivity.class)
                .putExtra(DocumentsDetailActivity.EXTRA_PDF_URL, files + "circular-marco.pdf")
                .putExtra(DocumentsDetailActivity.EXTRA_PDF_NAME, "circular-marco.pdf");
        // The download action in the viewer's menu starts DownloadService with the viewer's URL
        // and name.
        open(DocumentsDetailActivity.class, pdf).onOptionsItemSelected(new RoboMenuItem(R.id.download_pdf_button));
        DownloadManager.Request request = download(shadowOf(app).getNextStartedService());
        assertEquals(files + "circular-marco.pdf", shadowOf(request).getUri().toString());
        // The request saves into the Download folder under the file's own name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/circular-marco.pdf"));
        // Once the shadow request reports success, the service opens the file with ACTION_VIEW and
        // the PDF MIME type.
        Intent opened = started(null);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());

        // a name with no known type can't be opened
        download(new Intent(app, DownloadService.class).putExtra(DownloadService.DOWNLOAD_URL_MESSAGE, files + "recreio.png")
                .putExtra(DownloadService.DOWNLOAD_FILE_NAME, "recreio"));
        // Without an extension no MIME type is found for "recreio", so after the download succeeds
        // the could_not_open_file toast shows instead of a viewer.
        assertEquals(app.getString(R.string.could_not_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentsOpenTheImageOrPdfViewerByType() {
        signIn();
        DocumentsActivity host = open(DocumentsActivity.class, new Intent(app, DocumentsActivity.class));
        // Four attachments cover the image, PDF, web-page and external-image content types, each
        // with a URL under the files base.
        RecyclerView list = attachments(host, new AttachmentsAdapter(host, new AttachmentData[]{
                attachment("image/png", "recreio.png"), attachment("application/pdf", "circular-marco.pdf"),
                attachment("text/html", "pagina"), attachment("external_image", "foto.jpg")}));
        row(list, 0).findViewById(R.id.layout_item).performClick();
        // An image opens MediaGalleryDetailActivity, which shows the file name as its message.
        MediaGalleryDetailActivity viewer = open(MediaGalleryDetailActivity.class, started(MediaGalleryDetailActivity.class));
        assertEquals("recreio.png", text(viewer, R.id.image_view_message));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.download_pdf_button));
        assertEquals("recreio.png", shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_FILE_NAME));

        row(list, 1).findViewById(R.id.layout_item).performClick();
        // The PDF attachment opens the document viewer with its single page, while its download
        // area sends the same URL to DownloadService.
        assertEquals(1, pages(open(DocumentsDetailActivity.class, started(DocumentsDetailActivity.class))));
        row(list, 1).findViewById(R.id.layout_download).performClick();
        assertEquals(files + "circular-marco.pdf", shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_URL_MESSAGE));
        assertEquals(app.getString(R.string.lb_attachment_webview), text(row(list, 2), R.id.label_attachment));
        // After Start.rebind moves one holder across these rows, the image view must hold no
        // drawable, so no picture carries over from another row.
        assertNull(((ImageView) Start.rebind(list, 2, 1).findViewById(R.id.image_attachment)).getDrawable());
        row(list, 2).findViewById(R.id.layout_download).performClick();
        // For the web-page type, the download area opens WebViewActivity instead of downloading.
        assertNotNull(started(WebViewActivity.class));
        row(list, 3).findViewById(R.id.layout_item).performClick();
        // Tapping an external image starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a PDF sent to the image viewer shows the PDF icon, which downloads it
        MediaGalleryDetailActivity pdf = open(MediaGalleryDetailActivity.class, new Intent(app, MediaGalleryDetailActivity.class)
                .putExtra(MediaGalleryDetailActivity.EXTRA_URL, files + "circular-marco.pdf"));
        // A PDF URL in the image viewer shows the PDF icon instead of a picture, and tapping it
        // downloads the file under its own name.
        pdf.findViewById(R.id.image_view).performClick();
        assertEquals("circular-marco.pdf", shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_FILE_NAME));
        // one known by its content type alone is saved as a PDF
        MediaGalleryDetailActivity typed = open(MediaGalleryDetailActivity.class, new Intent(app, MediaGalleryDetailActivity.class)
                .putExtra(MediaGalleryDetailActivity.EXTRA_URL, files + "circular").putExtra(MediaGalleryDetailActivity.EXTRA_CONTENT_TYPE, "application/pdf"));
        typed.findViewById(R.id.image_view).performClick();
        // When the URL has no extension, the content type supplies one: "circular" with
        // application/pdf is saved as "circular.pdf".
        assertEquals("circular.pdf", shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_FILE_NAME));
    }

    @Test
    public void webViewLoadsEachModeWithItsHeaders() {
        signIn();
        // This activity only serves as the host whose openWebView starts each mode; the screens
        // checked are the ones it starts.
        WebViewActivity host = open(WebViewActivity.class, new Intent(app, WebViewActivity.class));
        WebViewActivity integration = openWebView(host, "v2/integration/activesoft", true, false);
        // In integration mode, the relative path is turned into a full address before loading, so
        // the test waits until that address is the last one loaded.
        waitFor(() -> "https://activesoft.example/portal?escola=chacaraklabin".equals(web(integration).getLastLoadedUrl()));
        // In integration mode, shouldOverrideUrlLoading returns false and the link is loaded in
        // the same view.
        assertFalse(web(integration).getWebViewClient().shouldOverrideUrlLoading(integration.findViewById(R.id.webView), "https://activesoft.example/notas"));
        assertEquals("https://activesoft.example/notas", web(integration).getLastLoadedUrl());

        // Cashless mode loads the address exactly as given.
        assertEquals("https://cantina.example/", web(openWebView(host, "https://cantina.example/", true, true)).getLastLoadedUrl());

        ShadowWebView site = web(openWebView(host, "https://escola.example/sites/familia", false, false));
        assertEquals("https://escola.example/sites/familia", site.getLastLoadedUrl());
        // A plain site load sends DeviceType "3", an empty Authorization header and some
        // Installation value.
        assertEquals("3", site.getLastAdditionalHttpHeaders().get("DeviceType"));
        assertEquals("", site.getLastAdditionalHttpHeaders().get("Authorization"));
        assertNotNull(site.getLastAdditionalHttpHeaders().get("Installation"));

        WebViewActivity plain = openWebView(host, "https://escola.example/agenda", false, false);
        assertEquals("https://escola.example/agenda", web(plain).getLastLoadedUrl());
        // In plain mode, a link to another page returns true and leaves the app through
        // ACTION_VIEW rather than loading in place.
        assertTrue(web(plain).getWebViewClient().shouldOverrideUrlLoading(plain.findViewById(R.id.webView), "https://escola.example/outra"));
        assertEquals(Intent.ACTION_VIEW, started(null).getAction());

        WebViewActivity unknown = openWebView(host, "v2/integration/outra", true, false);
        waitFor(() -> shows(unknown.getWindow().getDecorView(), unknown.getString(R.string.error_url)));
        // An integration path Backend does not know shows error_url and loads nothing.
        assertNull(web(unknown).getLastLoadedUrl());

        // a link or a download that no installed app opens shows an error
        shadowOf(app).checkActivities(true);
        assertTrue(web(plain).getWebViewClient().shouldOverrideUrlLoading(plain.findViewById(R.id.webView), "https://escola.example/outra"));
        waitFor(() -> shows(plain.getWindow().getDecorView(), plain.getString(R.string.error_url)));
        // The arguments are the URL, user agent, content disposition, MIME type and length; with
        // no app to open a PDF, the listener must show could_not_open_file.
        web(plain).getDownloadListener().onDownloadStart("https://escola.example/boletim.pdf", "", "", "application/pdf", 1);
        waitFor(() -> shows(plain.getWindow().getDecorView(), plain.getString(R.string.could_not_open_file)));
    }

    @Test
    public void termsViewRendersThePrivacyPolicyOrTheTermsOfUse() {
        signIn();
        Intent privacy = new Intent(app, TermsViewActivity.class).putExtra("Title", app.getString(R.string.privacy_policy_title));
        // The privacy-policy title selects a one-page PDF; any other title gives the two-page
        // terms of use.
        assertEquals(1, pages(open(TermsViewActivity.class, privacy)));
        assertEquals(2, pages(open(TermsViewActivity.class, new Intent(app, TermsViewActivity.class).putExtra("Title", "Termos de uso"))));
    }

    private static boolean seen(int media) {
        // True as soon as any user id is in checkedBy, not only the signed-in user's.
        return Backend.find("media", "Id", media).getAsJsonArray("checkedBy").size() > 0;
    }

    private AttachmentData attachment(String contentType, String fileName) {
        AttachmentData attachment = new AttachmentData();
        attachment.contentType = contentType;
        attachment.fileName = fileName;
        // The URL is always the files base plus the name, so download checks can predict it
        // exactly.
        attachment.url = files + fileName;
        return attachment;
    }

    /** The attachments in a list as the timeline rows show them. */
    private static RecyclerView attachments(Activity host, AttachmentsAdapter adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView create its row
        // views without being attached to a window, so row() can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static WebViewActivity openWebView(ApiActivity host, String url, boolean isIntegration, boolean isCashless) {
        host.openWebView(url, isIntegration, isCashless);
        // The host only starts the intent, so the intent it started is then opened as a real
        // WebViewActivity.
        return open(WebViewActivity.class, started(WebViewActivity.class));
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static boolean shows(View view, String text) {
        // A depth-first search that stops at the first TextView whose whole text equals the given
        // string; the loop condition checks found, so siblings after a match are skipped.
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Runs the service on the intent, lets the download succeed and gives its request. */
    private DownloadManager.Request download(Intent start) {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        // The request count before starting tells which entry in the shadow's list is the new one.
        int count = shadowOf(manager).getRequestCount();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The service enqueues asynchronously, so the helper waits for the list to grow.
        waitFor(() -> shadowOf(manager).getRequestCount() > count);
        DownloadManager.Request request = shadowOf(manager).getRequest(count);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries count as the download id, the position the new request
        // took in the shadow's list.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) count));
        // Idling the main looper lets the service's receiver handle the broadcast, and open or
        // toast, before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        return request;
    }

    private static int pages(Activity activity) {
        // The viewer's pages sit in the PDF library's own recycler view, whose adapter is set only
        // once rendering is ready, hence the wait.
        RecyclerView pages = activity.findViewById(io.github.garmemex.pdfy.R.id.recycler_view);
        waitFor(() -> pages.getAdapter() != null);
        return pages.getAdapter().getItemCount();
    }
}
