package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.AttachmentsAdapter;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.services.DownloadService;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void signIn() {
        Backend.start();
        Backend.reset();
        new UserCredentialsStorage(RuntimeEnvironment.getApplication())
                .saveUserCredentials("ana", "ana123", "maplebearchacaraklabin", null, "Maple Bear");
    }

    @Test
    public void galleryListsFoldersAndPicturesMarksSeenAndChecksAll() {
        ActivityController<MediaGalleryActivity> controller = Robolectric.buildActivity(MediaGalleryActivity.class).setup();
        MediaGalleryActivity gallery = controller.get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view_pics);
        // the folder, recreio (new) and aula-de-artes (seen); horta is another family's
        await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Festa junina", text(grid, 0, R.id.directory_name));
        assertEquals("2", text(grid, 0, R.id.count_media_unchecked));

        click(grid, 0);
        controller.pause().stop();
        MediaGalleryActivity folder = next(gallery, MediaGalleryActivity.class);
        RecyclerView pictures = folder.findViewById(R.id.recycler_view_pics);
        await(() -> pictures.getAdapter().getItemCount() == 2);
        click(pictures, 0);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.view_pager_slide_media_picture).getVisibility());
        await(() -> Backend.find("media", "Id", 4).getAsJsonArray("checkedBy").size() == 1);

        controller.restart().resume();
        RecyclerView reloaded = gallery.findViewById(R.id.recycler_view_pics);
        await(() -> reloaded.getAdapter().getItemCount() == 3 && "1".equals(text(reloaded, 0, R.id.count_media_unchecked)));

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_check_all));
        await(() -> Backend.find("media", "Id", 2).getAsJsonArray("checkedBy").size() == 1);
        assertEquals(0, Backend.find("media", "Id", 6).getAsJsonArray("checkedBy").size());

        gallery.onQueryTextSubmit("artes");
        await(() -> reloaded.getAdapter().getItemCount() == 1);
    }

    @Test
    public void documentsOpenPdfsInTheViewerAndDownloadOtherFiles() {
        DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        RecyclerView list = documents.findViewById(R.id.recycler_view_docs);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Circulares", text(list, 0, R.id.directory_title));

        click(list, 1);
        assertEquals(2, pages(next(documents, DocumentsDetailActivity.class)));
        await(() -> Backend.find("media", "Id", 8).getAsJsonArray("checkedBy").size() == 1);

        click(list, 2);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(FILES + "lista-de-material.txt", download.getStringExtra(DownloadService.DOWNLOAD_URL_MESSAGE));
        assertEquals("lista-de-material.txt", download.getStringExtra(DownloadService.DOWNLOAD_FILE_NAME));

        assertTrue(Robolectric.buildActivity(DocumentsDetailActivity.class).setup().get().isFinishing());
        assertEquals(app.getString(R.string.label_error_load_document), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadGoesToTheDownloadManagerAndOpensWhenDone() {
        Intent pdf = new Intent(app, DocumentsDetailActivity.class)
                .putExtra(DocumentsDetailActivity.EXTRA_PDF_URL, FILES + "circular-marco.pdf")
                .putExtra(DocumentsDetailActivity.EXTRA_PDF_NAME, "circular-marco.pdf");
        Robolectric.buildActivity(DocumentsDetailActivity.class, pdf).setup().get()
                .onOptionsItemSelected(new RoboMenuItem(R.id.download_pdf_button));
        DownloadManager.Request request = download(shadowOf(app).getNextStartedService(), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(FILES + "circular-marco.pdf", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/circular-marco.pdf"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());

        // a name with no known type can't be opened
        download(new Intent(app, DownloadService.class).putExtra(DownloadService.DOWNLOAD_URL_MESSAGE, FILES + "recreio.png")
                .putExtra(DownloadService.DOWNLOAD_FILE_NAME, "recreio"), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(app.getString(R.string.could_not_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentsOpenTheImageOrPdfViewerByType() {
        DocumentsActivity host = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        RecyclerView list = attachments(host, new AttachmentsAdapter(host, new AttachmentData[]{
                attachment("image/png", "recreio.png"), attachment("application/pdf", "circular-marco.pdf"),
                attachment("text/html", "pagina"), attachment("external_image", "foto.jpg")}));
        row(list, 0, R.id.layout_item).performClick();
        MediaGalleryDetailActivity viewer = next(host, MediaGalleryDetailActivity.class);
        assertEquals("recreio.png", ((TextView) viewer.findViewById(R.id.image_view_message)).getText().toString());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.download_pdf_button));
        assertEquals("recreio.png", shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_FILE_NAME));

        row(list, 1, R.id.layout_item).performClick();
        assertEquals(1, pages(next(host, DocumentsDetailActivity.class)));
        row(list, 1, R.id.layout_download).performClick();
        assertEquals(FILES + "circular-marco.pdf", shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_URL_MESSAGE));
        assertEquals(app.getString(R.string.lb_attachment_webview), ((TextView) row(list, 2, R.id.label_attachment)).getText().toString());
        row(list, 2, R.id.layout_download).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        row(list, 3, R.id.layout_item).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());

        // a PDF sent to the image viewer shows the PDF icon, which downloads it
        MediaGalleryDetailActivity pdf = Robolectric.buildActivity(MediaGalleryDetailActivity.class, new Intent(app, MediaGalleryDetailActivity.class)
                .putExtra(MediaGalleryDetailActivity.EXTRA_URL, FILES + "circular-marco.pdf")).setup().get();
        pdf.findViewById(R.id.image_view).performClick();
        assertEquals("circular-marco.pdf", shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_FILE_NAME));
    }

    @Test
    public void webViewLoadsEachModeWithItsHeaders() {
        WebViewActivity host = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebViewActivity integration = openWebView(host, "v2/integration/activesoft", true, false);
        await(() -> "https://activesoft.example/portal?escola=chacaraklabin".equals(web(integration).getLastLoadedUrl()));
        assertFalse(web(integration).getWebViewClient().shouldOverrideUrlLoading(integration.findViewById(R.id.webView), "https://activesoft.example/notas"));
        assertEquals("https://activesoft.example/notas", web(integration).getLastLoadedUrl());

        assertEquals("https://cantina.example/", web(openWebView(host, "https://cantina.example/", true, true)).getLastLoadedUrl());

        ShadowWebView site = web(openWebView(host, "https://escola.example/sites/familia", false, false));
        assertEquals("https://escola.example/sites/familia", site.getLastLoadedUrl());
        assertEquals("3", site.getLastAdditionalHttpHeaders().get("DeviceType"));
        assertEquals("", site.getLastAdditionalHttpHeaders().get("Authorization"));
        assertNotNull(site.getLastAdditionalHttpHeaders().get("Installation"));

        WebViewActivity plain = openWebView(host, "https://escola.example/agenda", false, false);
        assertEquals("https://escola.example/agenda", web(plain).getLastLoadedUrl());
        assertTrue(web(plain).getWebViewClient().shouldOverrideUrlLoading(plain.findViewById(R.id.webView), "https://escola.example/outra"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(plain).getNextStartedActivity().getAction());

        WebViewActivity unknown = openWebView(host, "v2/integration/outra", true, false);
        await(() -> shows(unknown.getWindow().getDecorView(), unknown.getString(R.string.error_url)));
        assertNull(web(unknown).getLastLoadedUrl());
    }

    @Test
    public void termsViewRendersThePrivacyPolicyOrTheTermsOfUse() {
        Intent privacy = new Intent(app, TermsViewActivity.class).putExtra("Title", app.getString(R.string.privacy_policy_title));
        assertEquals(1, pages(Robolectric.buildActivity(TermsViewActivity.class, privacy).setup().get()));
        Intent terms = new Intent(app, TermsViewActivity.class).putExtra("Title", "Termos de uso");
        assertEquals(2, pages(Robolectric.buildActivity(TermsViewActivity.class, terms).setup().get()));
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final String FILES = AssetsFileReader.getApiProperties(app).getProperty("apiUrl") + "/maplebearchacaraklabin/api/files/";

    private AttachmentData attachment(String contentType, String fileName) {
        AttachmentData attachment = new AttachmentData();
        attachment.contentType = contentType;
        attachment.fileName = fileName;
        attachment.url = FILES + fileName;
        return attachment;
    }

    /** The attachments in a list as the timeline rows show them. */
    private static RecyclerView attachments(Activity host, AttachmentsAdapter adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static WebViewActivity openWebView(ApiActivity host, String url, boolean isIntegration, boolean isCashless) {
        host.openWebView(url, isIntegration, isCashless);
        return next(host, WebViewActivity.class);
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the service on the intent, lets the download end with the status, and gives its request. */
    private DownloadManager.Request download(Intent start, int status) {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        int count = shadowOf(manager).getRequestCount();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        await(() -> shadowOf(manager).getRequestCount() > count);
        DownloadManager.Request request = shadowOf(manager).getRequest(count);
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) count));
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        return request;
    }

    private static int pages(Activity activity) {
        RecyclerView pages = activity.findViewById(io.github.garmemex.pdfy.R.id.recycler_view);
        await(() -> pages.getAdapter() != null);
        return pages.getAdapter().getItemCount();
    }

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
