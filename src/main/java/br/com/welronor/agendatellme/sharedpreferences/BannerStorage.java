/*
 * Persists a single banner in the "Banner" preferences file: its track id, image URL, the moment
 * it was stored, its display time and an optional link URL. setBanner replaces the whole record
 * and drops any link, so setLinkUrl has to be called after setBanner for a link to survive. Each
 * getter returns 0 or an empty string when its key has never been written.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class BannerStorage extends SharedPreferencesManager {
    private static final String
        BANNER_PREFERENCES = "Banner",
        BANNER_TRACK_ID = "TrackId",
        BANNER_GET_LASTTIME = "GetLastTime",
        BANNER_IMAGE_URL = "ImageUrl",
        BANNER_LINK_URL = "LinkUrl",
		BANNER_TIME = "BannerTime";

    public BannerStorage(Context mContext){
        super(mContext);
    }

    @Override
    protected String getPreferencesLabel(){
        return BANNER_PREFERENCES;
    }

    @Override
    public void clear(){
        getPreferences().edit().clear().apply();
    }

    public void setBanner(long trackId, String imageUrl, long bannerSeconds){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(BANNER_TRACK_ID, trackId);
        editor.putString(BANNER_IMAGE_URL, imageUrl);
        // Stored in milliseconds since the epoch, while the display time is kept as passed in
        // bannerSeconds, so convert before comparing the two.
        editor.putLong(
            BANNER_GET_LASTTIME,
            Calendar.getInstance().getTimeInMillis()
        );
		editor.putLong(BANNER_TIME, bannerSeconds);
		editor.remove(BANNER_LINK_URL);
		editor.apply();
    }

    public void setLinkUrl(String linkUrl){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(BANNER_LINK_URL, linkUrl);
        editor.apply();
    }

    public long getTrackId(){
        return getPreferences().getLong(BANNER_TRACK_ID, 0);
    }

    public long getLastTime(){
        return getPreferences().getLong(BANNER_GET_LASTTIME, 0);
    }

    public String getImageUrl(){
        return getPreferences().getString(BANNER_IMAGE_URL, "");
    }

    public String getLinkUrl(){
        return getPreferences().getString(BANNER_LINK_URL, "");
    }

    public long getBannerTime(){
        return getPreferences().getLong(BANNER_TIME, 0);
    }
}
