/*
 * Shows a PDF from the URL in the intent with the Pdfy viewer, after giving the library a
 * Glide-based loader that can skip caching. URL and name must both be non-empty; otherwise the
 * activity logs, shows a toast and finishes. The name is turned into a unique filename for the
 * viewer. The toolbar's download item passes the same URL and name to startDownload.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.components.GlideLoader;
import br.com.welronor.agendatellme.util.StringHelper;

import io.github.garmemex.pdfy.PdfyParser;
import io.github.garmemex.pdfy.PdfyType;
import io.github.garmemex.pdfy.ui.PdfyView;

public class DocumentsDetailActivity extends ApiActivity {
    private static final String TAG = "DocumentsDetailActivi";

    public static final String RESOURCE_TITLE = "document_detail_title";
    public static final String EXTRA_PDF_URL = "pdfUrl";
    public static final String EXTRA_PDF_NAME = "pdfName";
    public static final String EXTRA_TITLE = "title";
    /**
     * Boolean extra, false by default, handed to GlideLoader in onCreate.
     */
    public static final String EXTRA_NO_CACHE = "extra_no_cache";

    private String pdfUrl;
    private String pdfName;
    private String extra_title;
    private MenuItem downloadButtom;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        downloadButtom = menu.findItem(R.id.download_pdf_button);
        // The download item is shown every time the menu is built.
        downloadButtom.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.download_pdf_button) {
            // The item is consumed here, so the superclass never sees it.
            startDownload(pdfUrl, pdfName);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean noCache = getIntent().getBooleanExtra(EXTRA_NO_CACHE, false);
        // Runs on every onCreate, before the PdfyView is given a document.
        PdfyParser.Companion.init(new GlideLoader(noCache));

        pdfUrl = getIntent().getStringExtra(EXTRA_PDF_URL);
        pdfName = getIntent().getStringExtra(EXTRA_PDF_NAME);

        PdfyView pdfyView = findViewById(R.id.pdfy_view);
        if (!TextUtils.isEmpty(pdfUrl) && ! TextUtils.isEmpty(pdfName)) {
            // Each call to generateUniqueFilename is given the same pdfName.
            pdfyView.setPdf(pdfUrl, PdfyType.FROM_INTERNET, StringHelper.generateUniqueFilename(pdfName));
        } else {
            Log.w(TAG, "Unable to load the PDF document. URL is not valid.");
            Toast.makeText(DocumentsDetailActivity.this, R.string.label_error_load_document, Toast.LENGTH_LONG).show();
            // finish does not stop onCreate, so the insets setup below still runs.
            finish();
        }

        setupSystemBarInsets();
    }

    @Override
    protected void changeTitle() {
        // A non-empty extra_title takes precedence over the resourceStorage lookup and its
        // default.
        if (!TextUtils.isEmpty(extra_title)) {
            setTitle(extra_title);
            return;
        }

        String defaultResourceTitle = getString(R.string.title_activity_document_detail);
        setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultResourceTitle));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document_detail;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.document_detail_layout;
    }
}
