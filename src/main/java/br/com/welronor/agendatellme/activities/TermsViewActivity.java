/*
 * Shows either the terms of use or the privacy policy as a PDF fetched from the server, chosen by
 * the Title extra.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.components.GlideLoader;

import io.github.garmemex.pdfy.PdfyParser;
import io.github.garmemex.pdfy.PdfyType;
import io.github.garmemex.pdfy.ui.PdfyView;

public class TermsViewActivity extends ApiActivity {
    private static final String TAG = "TermsViewActivity";
    public static final String GET_ACTION = "v2/terms";
    public String title;

    private PdfyView mPdfView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The PDF parser is given its image loader before the view receives a PDF.
        PdfyParser.Companion.init(new GlideLoader());
        mPdfView = findViewById(R.id.pdf_view);
        // The Title extra is required, because setupTermsView calls equals on it.
        title = getIntent().getStringExtra("Title");
        setupTermsView(title);
    }

    @Override
    protected void changeTitle() {
       setTitle(getIntent().getStringExtra("Title"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms_view;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.main_view;
    }

    private void setupTermsView(String title) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams
                .MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        mPdfView.setLayoutParams(params);

        String path;
        // Only the exact privacy_policy_title string selects the privacy PDF; any other title
        // falls back to the terms of use.
        if (title.equals(getString(R.string.privacy_policy_title))) {
            path = "/get-privacy-terms";
        } else {
            path = "/get-terms-of-use";
        }

        // The URL is the base URL, then v2/terms, then the path; the file name drops the slashes,
        // so /get-terms-of-use becomes get-terms-of-use.pdf.
        mPdfView.setPdf(getBaseUrl() + GET_ACTION + path, PdfyType.FROM_INTERNET, path.replaceAll("/", "") + ".pdf");
    }
}
