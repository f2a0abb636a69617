/*
 * Shows one media group's documents and subfolders in a grid and reacts to taps. The list request
 * is narrowed to PDF content in the given group. Tapping a file marks it as seen and then either
 * opens it in a PDF viewer or starts a download. Tapping a folder remembers it and asks the
 * activity to open that group.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.DocumentsDetailActivity;
import br.com.welronor.agendatellme.entities.Media;
import br.com.welronor.agendatellme.holders.MediaDocumentHolder;
import br.com.welronor.agendatellme.holders.MediaHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;

public class MediaDocumentAdapter extends MediaAdapter implements MediaHolder.ItemMediaClickListener {
    private int mediaGroupId;
    private ApiActivity activity;

    public MediaDocumentAdapter(ApiActivity mActivity, TellMeAPI mApi, int mediaGroupId) {
        super(mActivity, mApi);

        this.activity = mActivity;
        this.mediaGroupId = mediaGroupId;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.media_gallery_doc_item, parent, false);
        MediaDocumentHolder holder = new MediaDocumentHolder(view);
        holder.setOnMediaClickListener(this);

        return holder;
    }

    @Override
    protected HttpRequestParams getListParams() {
        HttpRequestParams params = new HttpRequestParams();
        // Sent with the list request so that the server returns only PDF media of this group.
        params.put("contentType", "application/pdf");
        params.put("mediaGroupId", mediaGroupId);

        return params;
    }

    @Override
    public void onItemMenuClick(int adapterPosition, Media media) {
        if (!media.isDirectory) {

            // The seen check runs asynchronously and does not hold up opening the file.
            checkMedia(adapterPosition, media);

            // The match is case-sensitive, so a name ending in ".PDF" goes to the download branch.
            if (media.FileName.endsWith(".pdf")) {
                Intent it = new Intent(activity, DocumentsDetailActivity.class);
                it.putExtra("pdfUrl", media.imageUrl);
                it.putExtra("pdfName", media.FileName);
                activity.startActivity(it);

            } else {
                // TODO: validar acesso somente do openMedia primeira vez
                activity.startDownload(media.imageUrl, media.FileName);
            }

        } else {
            // Recorded before navigating, so getLastOpenDirectory can report the folder just
            // opened.
            mLastOpenDirectory = media.id;
            mActivity.openMediaGroupDocuments(media.id);
        }
    }
}
