/*
 * Shows one media group's pictures as a grid on top of MediaAdapter, and supplies the item layout,
 * the list request parameters and the tap handling. initializeData(String, Date, ArrayList) stores
 * the search text, date and author filters, and getListParams reads them back when the inherited
 * loading builds its request. Tapping a picture inside MediaGalleryActivity switches the screen
 * from the grid to a slide pager at that position. Tapping a folder opens that media group
 * instead.
 */
package br.com.welronor.agendatellme.adapters;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.MediaGalleryActivity;
import br.com.welronor.agendatellme.entities.Media;
import br.com.welronor.agendatellme.holders.MediaHolder;
import br.com.welronor.agendatellme.holders.MediaPictureHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaPictureAdapter extends MediaAdapter implements MediaHolder.ItemMediaClickListener {

    private static final String TAG = "MediaPictureAdapter";
    /**
     * The media group whose items are listed; it is sent as mediaGroupId on every list request.
     */
    private int mMediaGroupId;
    /**
     * These filters are set together by initializeData(String, Date, ArrayList). A null or empty
     * value leaves the matching parameter out of the request.
     */
    private String mSearchString;
    private Date mCurrentDate;
    private ArrayList<Integer> mCurrentAuthors;

    public MediaPictureAdapter(ApiActivity activity, TellMeAPI api, int mediaGroupId) {
        super(activity, api);
        mMediaGroupId = mediaGroupId;

    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.media_gallery_pic_item, parent, false);
        // The adapter is passed to the holder and also registered as its click listener, so taps
        // come back to onItemMenuClick.
        MediaPictureHolder viewHolder = new MediaPictureHolder(view, this);
        viewHolder.setOnMediaClickListener(this);
        return viewHolder;
    }

    @Override
    protected HttpRequestParams getListParams() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("contentType", "");
        params.put("mediaGroupId", mMediaGroupId);
        if(!TextUtils.isEmpty(mSearchString)) params.put("message", mSearchString);
        if(mCurrentDate != null) {
            params.put("date", DateParser.toIso8601(mCurrentDate));
        }
        if(mCurrentAuthors != null) {
            // Authors go out as indexed keys with string values; for ids [7, 12] this adds
            // authors[0]=7 and authors[1]=12.
            int i = 0;
            for(int authorId : mCurrentAuthors) {
                params.put(String.format("authors[%d]", i), Integer.toString(authorId));
                i++;
            }
        }
        return params;
    }

    @Override
    public void onItemMenuClick(int position, Media item) {
        // New items are handed to the inherited checkMedia before anything else, whether they are
        // pictures or folders.
        if(item.isNew) {
            checkMedia(position, item);
        }
        if(!item.isDirectory) {
            // Inside the gallery the tap is shown in place: the pager moves to the tapped
            // position, becomes visible, and the grid is hidden.
            if(mActivity instanceof MediaGalleryActivity) {
                ((MediaGalleryActivity)mActivity).updateCurrentViewPage(position);
                // Mudando de telas
                mActivity.findViewById(R.id.view_pager_slide_media_picture).setVisibility(View.VISIBLE);
                mActivity.findViewById(R.id.recycler_view_pics).setVisibility(View.GONE);

                // Atualiza menu da toolbar (opção de toogle main view / media display view)
                mActivity.invalidateOptionsMenu();

                // The download button is only turned on here; nothing in this method turns it off
                // for items without hasSaveMedia.
                if(item.hasSaveMedia) {
                    ((MediaGalleryActivity)mActivity).setDownloadButtonVisible(true);
                }
            } else {
                // Any other host activity falls back to its own image viewer, using the item's
                // file name, URL, message and flags.
                Log.w(TAG, "Activity is not MediaGalleryActivity");
                mActivity.openImageGallery(item.FileName, item.imageUrl, item.message, item.isHtml, item.hasSaveMedia);
            }
        } else {
            // Folders are never shown in the pager; their id is kept in mLastOpenDirectory and the
            // group itself is opened.
            mLastOpenDirectory = item.id;
            mActivity.openMediaGroup(item.id);
        }

    }

    public void initializeData(String searchString, Date date, ArrayList<Integer> authorsIds) {
        mSearchString = searchString;
        mCurrentDate = date;
        mCurrentAuthors = authorsIds;
        // The fields are assigned first so that the inherited reload, through getListParams, sees
        // the new filters.
        initializeData();
    }

    public List<Media> getMediasFrom(int position) {
        int maxSize = mArrayItems.size();
        // Returns a subList view backed by mArrayItems rather than a copy. With 5 items, position
        // 2 gives items 2 to 4, position 5 gives an empty view, and position 6 gives a new empty
        // list.
        if(position > maxSize) return new ArrayList<>();

        return mArrayItems.subList(position, maxSize);
    }
}
