/*
 * Shows a banner image in an ImageView. loadBanner first uses the banner saved in BannerStorage,
 * and asks the API only when none is saved or the time since the stored last time exceeds the
 * stored banner time. A fetched banner is stored, drawn with Glide and made visible; an empty
 * response or a failure clears storage and hides the view. Tapping the image opens its link, taken
 * from storage or fetched by track id and then cached. Callbacks check the activity through weak
 * references before touching it.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.components.ProgressDrawable;
import br.com.welronor.agendatellme.entities.Banner;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.sharedpreferences.BannerStorage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;

public class BannerHelper {

  private final ApiActivity mActivity;
  private final TellMeAPI mApi;
  private final ImageView imageView;
  private final BannerStorage bannerStorage;
  private final ProgressDrawable progress;
  private final Gson gson;
  /**
   * Bucket from 1 to 4, sent as the density query parameter of the banner request.
   */
  private final int densityBanner;

  public BannerHelper(ApiActivity activity, ImageView iv, TellMeAPI api) {
    mActivity = activity;
    mApi = api;
    Context context = activity.getApplicationContext();
    imageView = iv;
    bannerStorage = new BannerStorage(context);
    progress = new ProgressDrawable(context);
    gson = new ApiHelper().getGsonInstance();
    densityBanner = getBannerDensity();

    // Hidden until a banner is shown, so an empty view takes no space.
    imageView.setVisibility(View.GONE);

    // Request callbacks read the activity through this reference and stop if it is gone or
    // finishing.
    final WeakReference<ApiActivity> activityRef = new WeakReference<>(activity);

    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        long trackId = bannerStorage.getTrackId();
        // A stored track id of 0 is treated as no banner, and the tap is ignored.
        if (trackId == 0) {
          return;
        }

        String linkUrl = bannerStorage.getLinkUrl();

        // A link cached by an earlier tap opens without a request.
        if (!TextUtils.isEmpty(linkUrl)) {
          openLinkUrl(linkUrl);
        } else {
          mApi.get("v2/Banner/getLinkUrl?trackId=" + trackId, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
              if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
              }

              Type type = new TypeToken<String>(){}.getType();
              // The body is a JSON string, so Gson removes its quotes and escapes.
              String linkUrl = gson.fromJson(content, type);

              if (TextUtils.isEmpty(linkUrl)) {
                return;
              }

              // Cached so later taps open the link without another request.
              bannerStorage.setLinkUrl(linkUrl);
              openLinkUrl(linkUrl);
            }

            @Override
            public void onFailure(Throwable error, String content) {

              if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
              }

              Log.d("BANNER", content, error);
            }
          });
        }

      }
    });
  }

  private int getBannerDensity() {
    float density = DeviceDimensionsHelper.getDisplayDensity(mActivity);
    int densityValue;
    // Density above 3 gives 4, above 2 gives 3, above 1 gives 2, otherwise 1; for example 2.75
    // gives 3 and exactly 2.0 gives 2.
    if (density > 3.0) {
      densityValue = 4;
    } else if (density > 2.0) {
      densityValue = 3;
    } else if (density > 1.0) {
      densityValue = 2;
    } else {
      densityValue = 1;
    }
    return densityValue;
  }

  public void loadBanner() {
    // A still-valid stored banner is shown at once; otherwise the API is asked.
    if (checkStorage()) {
      callOnSuccess();
    } else {
      checkApi();
    }
  }

  private boolean checkStorage() {
    String uri = bannerStorage.getImageUrl();
    // No stored image URL means there is nothing saved to show.
    if (uri == null) {
      return false;
    }

    // The stored image is loaded into the view even when stale; the view only becomes visible
    // through callOnSuccess.
    loadImage(uri);

    Calendar calendar = Calendar.getInstance();
    long bannerTime = bannerStorage.getLastTime();
    // Valid while the milliseconds since the stored last time do not exceed the stored banner
    // time; for example, a last time 1000 ms ago with a banner time of 5000 is valid.
    return (calendar.getTimeInMillis() - bannerTime) <= bannerStorage.getBannerTime();
  }

  private void loadImage(String uri) {
    // A circular progress drawable stands in while Glide loads, then the image is fitted inside
    // the view.
    GlideApp.with(mActivity)
      .load(Uri.parse(uri))
      .placeholder(progress.getCircular())
      .fitCenter()
      .into(imageView);
  }

  private void openLinkUrl(String linkUrl) {
    Uri uri = UriBuilder.buildUriForIntent(linkUrl);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    mActivity.startActivity(intent);
  }

  private void checkApi() {
    final WeakReference<ApiActivity> activityRef = new WeakReference<>(mActivity);

    mApi.get("v2/Banner/getMobile?density=" + densityBanner, new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(String content) {
        // The helper holds the activity, so the reference stays set; a destroyed one takes no image.
        if (activityRef.get() == null || mActivity.isDestroyed()) {
          return;
        }

        Type type = new TypeToken<Banner>(){}.getType();
        Banner banner = gson.fromJson(content, type);
        // A null result, as Gson gives for an empty body, counts as no banner: storage is cleared
        // and the view hidden.
        if (banner == null) {
          clearBanner();
          return;
        }

        // Saved before display so the next loadBanner and the tap handler can use it.
        bannerStorage.setBanner(banner.trackId, banner.imageUrl, banner.time);

        loadImage(banner.imageUrl);

        callOnSuccess();
      }

      @Override
      public void onFailure(Throwable error, String content) {
        if (activityRef.get() == null) {
          return;
        }

        Log.d("BANNER", content, error);
        // The stored banner is dropped, so the next load asks the API again.
        clearBanner();
      }
    });
  }

  private void clearBanner() {
    bannerStorage.clear();
    callNotBanner();
  }

  private void callOnSuccess() {
    imageView.setVisibility(View.VISIBLE);
  }

  private void callNotBanner() {
    imageView.setVisibility(View.GONE);
  }

}
