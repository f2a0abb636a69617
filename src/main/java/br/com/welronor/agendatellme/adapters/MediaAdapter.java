/*
 * Shared base for media grids: it lists items from the media-group endpoint and parses them as a
 * list of Media. checkMedia marks one item as seen on the server and updates its cell, and
 * updateDirectoryUncheckCount rewrites a folder's unseen counter. mLastOpenDirectory records a
 * folder that a subclass opens, until cleanLastOpenDirectory resets it.
 */
package br.com.welronor.agendatellme.adapters;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.Media;
import br.com.welronor.agendatellme.holders.MediaHolder;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.DialogBuilder;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class MediaAdapter extends BaseGridRecyclerViewAdapter<Media> {

    private static final String MEDIA_ACTION = "v2/media";
    private static final String MEDIAGROUP_ACTION = "v2/mediaGroup/medias";

    //Grava o id da última pasta navegada
    protected Integer mLastOpenDirectory;

    MediaAdapter(ApiActivity mActivity, TellMeAPI mApi) {
        super(mActivity, mApi);
    }


    public Integer getLastOpenDirectory() {
        return mLastOpenDirectory;
    }

    public void cleanLastOpenDirectory() {
        mLastOpenDirectory = null;
    }

    @Override
    protected String getListUrl() {
        return MEDIAGROUP_ACTION;
    }

    @Override
    protected Type getTypeFromJson() {
        return new TypeToken<ArrayList<Media>>() {
        }.getType();
    }

    @Override
    protected void onBindConcreteViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MediaHolder) holder).bind(getItem(position));
    }

    public void checkMedia(final int position, final Media media) {
        // The weak reference lets the failure callback skip the dialog when the activity has been
        // collected or is finishing.
        final WeakReference<ApiActivity> activityWeakReference = new WeakReference<ApiActivity>(mActivity);

        mApi.post(MEDIA_ACTION + "/check/" + media.id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The local flag changes only after the server accepts the check; then the cell at
                // the given position is refreshed.
                media.isNew = false;
                updateItem(position, media);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (activityWeakReference.get() != null && !activityWeakReference.get().isFinishing()) {
                    DialogBuilder.showDialog(mActivity, getString(R.string.confirm_error), getString(R.string.try_again));
                }
            }
        });
    }

    public void updateDirectoryUncheckCount(int directoryId, int count) {
        if (mArrayItems.isEmpty()) {
            return;
        }

        // Counts the index while scanning, so position matches the item's place in mArrayItems.
        // Only the first item with the id is updated, and nothing changes when none matches.
        int position = 0;
        for (Media media : mArrayItems) {
            if (media.id == directoryId) {
                media.countTotalMediaUnchecked = count;
                updateItem(position, media);
                break;
            } else {
                position++;
            }
        }
    }

}
