/*
 * Shows one media described by intent extras: an image loaded with Glide, or a PDF icon that
 * starts a download when tapped. A caption is built from the file name and an optional message, as
 * plain text or HTML, and its area is hidden when both are empty. The title comes from an extra,
 * or else from resourceStorage with a string resource default. The download menu item appears only
 * when EXTRA_ALLOW_DOWNLOAD is true, and both it and the PDF tap go through downloadAction, which
 * derives the saved file name from the URL.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.components.ProgressDrawable;
import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.GlideRequest;
import br.com.welronor.agendatellme.util.StringHelper;
import br.com.welronor.agendatellme.util.TellmeHtml;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class MediaGalleryDetailActivity extends ApiActivity {

    /**
     * Key looked up in resourceStorage for the title when no title extra is given.
     */
    public static final String RESOURCE_TITLE = "media_title";

    /**
     * Intent extra keys read in onCreate; a caller sets them to choose the title, the download
     * item, caching, the caption and the file to show.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ALLOW_DOWNLOAD = "extra_allow_download";
    public static final String EXTRA_NO_CACHE = "extra_no_cache";
    public static final String EXTRA_FILENAME = "extra_filename";
    public static final String EXTRA_IS_HTML = "extra_is_html";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_CONTENT_TYPE = "extra_content_type";

    private ImageView imageView;
    private TextView imageMessage;
    private View layoutMessage;
    private ProgressBar progressbar;

    private String extra_title;
    private String fileUrl;
    private String mContentType;
    private boolean allowDownload;
    private boolean mNoCache;

    @Override
    protected void changeTitle() {
        // A non-empty title extra takes precedence over the stored or default title.
        if (!TextUtils.isEmpty(extra_title)) {
            setTitle(extra_title);
        } else {
            String title = getString(R.string.title_activity_media_gallery_detail);
            setTitle(resourceStorage.get(RESOURCE_TITLE, title));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_gallery_detail;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.layout_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        extra_title = intent.getStringExtra(EXTRA_TITLE);
        allowDownload = intent.getBooleanExtra(EXTRA_ALLOW_DOWNLOAD, false);
        mNoCache = intent.getBooleanExtra(EXTRA_NO_CACHE, false);
        // Called after extra_title is read so that a title passed in the intent is applied.
        changeTitle();
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        fileUrl = intent.getStringExtra(EXTRA_URL);
        mContentType = intent.getStringExtra(EXTRA_CONTENT_TYPE);
        boolean isHtml = intent.getBooleanExtra(EXTRA_IS_HTML, false);
        CharSequence imageMessageText = intent.getCharSequenceExtra(EXTRA_MESSAGE);
        imageView = findViewById(R.id.image_view);
        imageMessage = findViewById(R.id.image_view_message);
        layoutMessage = findViewById(R.id.layout_message);

        // Caption lines are the file name first, then the message, each added only when not empty
        // and joined with StringHelper.EOL.
        ArrayList<CharSequence> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(fileName)) {
            lines.add(fileName);
        }
        if (!TextUtils.isEmpty(imageMessageText)) {
            lines.add(imageMessageText);
        }
        String imageMessageString = TextUtils.join(StringHelper.EOL, lines);

        if (isHtml) {
            CharSequence sequence = TellmeHtml.fromHtml(imageMessageString);
            imageMessage.setText(sequence);
        }
        else {
            imageMessage.setText(imageMessageString);
        }

        // With no file name and no message, the whole message area is hidden.
        if (TextUtils.isEmpty(imageMessageString)) {
            layoutMessage.setVisibility(View.GONE);
        }

        progressbar = findViewById(R.id.progressbar);
        // The progress bar stays hidden; the Glide placeholder shows progress while the image
        // loads.
        progressbar.setVisibility(View.GONE);

        // A URL ending in ".pdf" or a content type containing "pdf" selects the PDF path; anything
        // else is loaded as an image.
        if (fileUrl.endsWith(".pdf") || (mContentType != null && mContentType.contains("pdf"))) {
            configurePdf(fileUrl);
        } else {
            loadImage(fileUrl);
        }
        setupSystemBarInsets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without the allow-download extra no download item exists, so only the PDF tap can start
        // a download.
        if (allowDownload) {
            getMenuInflater().inflate(R.menu.download_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.download_pdf_button) {
            handleDownloadAction(fileUrl);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void configurePdf(String url) {
        imageView.setImageResource(R.drawable.ic_pdf);
        imageView.setOnClickListener(new ClickDownloadListener(url));
    }

    private void loadImage(String url) {
        // An image has no tap action, so any listener is cleared.
        imageView.setOnClickListener(null);

        final Context context = getActivityContext();
        final Drawable error = ResourcesCompat.getDrawable(context.getResources(), R.drawable.broken_image_black_24dp, null);
        // A circular progress drawable shows while loading and a broken-image icon on error; with
        // the no-cache extra, Glide skips both disk and memory caches, so the image is fetched
        // again each time.
        final GlideRequest<Drawable> glideRequest = GlideApp.with(context)
                .load(url)
                .placeholder(new ProgressDrawable(context).getCircular())
                .error(error);
        (mNoCache ? glideRequest.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true) : glideRequest).fitCenter().into(imageView);
    }

    private void handleDownloadAction(String fileUrl) {
        downloadAction(fileUrl);
    }

    private void downloadAction(String fileUrl) {
        // The file name is the last URL path segment; with no dot, ".pdf" is added for a PDF
        // content type and ".jpg" otherwise, so "files/123" saves as "123.jpg".
        final String[] fileUrlArray = fileUrl.split("/");
        String fileName = fileUrlArray[fileUrlArray.length - 1];
        String extension = mContentType != null && mContentType.contains("pdf") ? ".pdf" : ".jpg";
        startDownload(fileUrl, !fileName.contains(".") ? fileName + extension : fileName);
    }

    /**
     * Tap handler for the PDF icon that downloads the URL it was built with.
     */
    private class ClickDownloadListener implements View.OnClickListener {

        private final String url;

        ClickDownloadListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            handleDownloadAction(url);
        }
    }
}
