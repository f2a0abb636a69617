/*
 * Shows a media group's pictures in a four-column grid and in a full-screen pager whose pages
 * mirror the grid's items. A data observer on the grid's MediaPictureAdapter copies all of its
 * medias into the pager's SlideMediaPictureAdapter on each insertion, so a pager position and a
 * grid position name the same media. The pager's listeners mark new medias as checked, remember
 * the shown media for the download menu item, and ask the grid adapter for more items near the
 * end. Search text and filter-sheet choices are kept in one filter config, and any change reloads
 * the grid adapter with all of them. On resume, the last opened directory's unread count is
 * fetched from the server.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MediaPictureAdapter;
import br.com.welronor.agendatellme.adapters.SlideMediaPictureAdapter;
import br.com.welronor.agendatellme.components.OnLinearRecyclerViewScrollListener;
import br.com.welronor.agendatellme.entities.Media;
import br.com.welronor.agendatellme.fragments.MessageHeaderSheetDialogFragment;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.MediaPictureDecoration;

import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaGalleryActivity extends ApiActivity implements SearchView.OnQueryTextListener, MessageHeaderSheetDialogFragment.OnFilterListener {

    /**
     * Key looked up in resourceStorage for the screen title; the string resource title is used
     * when the key has no entry.
     */
    public static final String RESOURCE_TITLE = "media_title";

    private static final String TAG = "MediaGalleryActivity";

    private RecyclerView recyclerPictures;
    private ViewPager mViewPagerPictures;
    private Snackbar mViewPageSnackBarLoadingMedias;
    private Snackbar mViewPageSnackBarNoMoreMedias;

    private String mFileName;
    private String mMediaUrl;
    private MediaPictureAdapter pictureAdapter;
    /**
     * Position from the previous onPageScrolled call, compared with the next call to notice a drag
     * past the last page.
     */
    private int mViewPageCurrentPosition = 0;
    /**
     * Group id from the "mediaGroupId" extra, or 0 when the extra is absent; it is handed to the
     * grid adapter once, in configRecyclerPictures.
     */
    private int currentGroupId = 0;
    private MessageHeaderSheetDialogFragment.MessageHeaderFilterConfig filterConfig;
    /**
     * Read by onCreateOptionsMenu to show or hide the download item; set through
     * setDownloadButtonVisible.
     */
    private boolean mIsDownloadButtonVisible = false;
    private MenuItem downloadButtom;

    @Override
    protected void changeTitle() {
        String title = getString(R.string.title_activity_media_gallery);
        setTitle(resourceStorage.get(RESOURCE_TITLE, title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_gallery;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.fragment_container_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The extra is cast to Integer, so an extra of any other Serializable type throws
        // ClassCastException here.
        Serializable extra_group_id = intent.getSerializableExtra("mediaGroupId");
        if (extra_group_id != null) {
            currentGroupId = (Integer) extra_group_id;
        }
        configRecyclerPictures(currentGroupId);
        setupFilterConfig();

        mViewPagerPictures = findViewById(R.id.view_pager_slide_media_picture);
        mViewPagerPictures.setAdapter(new SlideMediaPictureAdapter());

        mViewPagerPictures.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // The adapter is captured once, when the listener is built; it is the one set just
            // above.
            private final SlideMediaPictureAdapter adapter = (SlideMediaPictureAdapter) mViewPagerPictures.getAdapter();

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: position " + position);

                Media media = adapter.getMediaPictureByPosition(position);

                Log.d(TAG, "onPageSelected: media " + media.id);
                // The pager position is passed as the grid position, which holds because the
                // observer keeps both lists in the same order.
                if (media.isNew) {
                    Log.d(TAG, "onPageSelected: check media " + media.id);
                    pictureAdapter.checkMedia(position, media);
                }
                // The URL and file name stored here are what the download menu item uses.
                setInfoMediaToDownload(media.imageUrl, media.FileName);
            }
        });
        mViewPagerPictures.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private final SlideMediaPictureAdapter adapter = (SlideMediaPictureAdapter) mViewPagerPictures.getAdapter();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // Scroll callbacks repeat while the user drags, so this is true when the pager
                // sits on its last page and the previous callback was also there; with 10 pages,
                // two callbacks at position 9 enter this branch.
                if (position == adapter.getCount() - 1 && mViewPageCurrentPosition == position) {
                    Log.d(TAG, "onPageSelected: last + 1");
                    Log.d(TAG, "onPageSelected: last");
                    if (pictureAdapter.isLoading()) {
                        Log.w(TAG, "onPageSelected: pictureAdapter is loading");
                        // Each snackbar is built on first need and reused, and isShown stops
                        // repeated scroll callbacks from showing it again.
                        if (mViewPageSnackBarLoadingMedias == null) {
                            mViewPageSnackBarLoadingMedias = Snackbar.make(mViewPagerPictures, R.string.label_loading_more_medias, Snackbar.LENGTH_LONG);
                        }
                        if (!mViewPageSnackBarLoadingMedias.isShown()) {
                            mViewPageSnackBarLoadingMedias.show();
                        }
                    }
                    else {
                        Log.w(TAG, "onPageSelected: pictureAdapter no more medias");
                        if (mViewPageSnackBarNoMoreMedias == null) {
                            mViewPageSnackBarNoMoreMedias = Snackbar.make(mViewPagerPictures, R.string.no_more, Snackbar.LENGTH_LONG);
                        }
                        if (!mViewPageSnackBarNoMoreMedias.isShown()) {
                            mViewPageSnackBarNoMoreMedias.show();
                        }
                    }
                }
                mViewPageCurrentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d(TAG, "onPageSelected: " + position);
                // Prefetch window of the last five pages: with 20 pages, 20 - 6 = 14, so positions
                // 15 to 19 call loadData, unless a load is already running.
                if (adapter.getCount() - 6 < position) {
                    Log.d(TAG, "onPageSelected: last 5");
                    if (!pictureAdapter.isLoading()) {
                        Log.i(TAG, "onPageSelected: pictureAdapter fetch more medias");
                        pictureAdapter.loadData();
                    }
                }
            }
        });
        setupSystemBarInsets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null directory means none was opened since the last clear, so no count is refreshed.
        Integer lastOpenDirectory = pictureAdapter.getLastOpenDirectory();
        if (lastOpenDirectory != null) {
            handleUncheckNewMedias(lastOpenDirectory);
            pictureAdapter.cleanLastOpenDirectory();
        }
        setDownloadButtonVisible(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning from a stopped state reloads the same adapter from the start, dropping any
        // loaded pages and its filter state.
        pictureAdapter.initializeData(null, null, null);
    }

    /**
     * invalidateOptionsMenu makes the menu be built again through onCreateOptionsMenu, which
     * applies mIsDownloadButtonVisible to the download item.
     */
    public void setDownloadButtonVisible(boolean isDownloadButtonVisible) {
        invalidateOptionsMenu();
        this.mIsDownloadButtonVisible = isDownloadButtonVisible;
    }

    public void setInfoMediaToDownload(String mediaUrl, String fileName) {
        mMediaUrl = mediaUrl;
        mFileName = fileName;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_header, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        // The download menu is inflated into the same menu after the search menu, so both sets of
        // items appear together.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        downloadButtom = menu.findItem(R.id.download_pdf_button);
        downloadButtom.setVisible(mIsDownloadButtonVisible);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search, filter and check-all are shown only while the pager is not visible; the download
        // item is left as onCreateOptionsMenu set it.
        boolean visible = mViewPagerPictures.getVisibility() != View.VISIBLE;
        menu.findItem(R.id.action_search).setVisible(visible);
        menu.findItem(R.id.action_filter).setVisible(visible);
        menu.findItem(R.id.action_check_all).setVisible(visible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_check_all) {
            handleCheckAllAction();
            return true;
        }

        if (id == R.id.action_filter) {
            handleFilterAction();
            return true;
        }

        if (id == R.id.download_pdf_button) {
            downloadImage(mMediaUrl, mFileName);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the adapter and its observer and adds the item decoration and scroll listener to the
     * RecyclerView; runs once, from onCreate.
     */
    private void configRecyclerPictures(int groupId) {
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerPictures = findViewById(R.id.recycler_view_pics);
        recyclerPictures.setLayoutManager(manager);

        // mApi is the API client inherited from ApiActivity; the group id fixes which group the
        // adapter loads.
        pictureAdapter = new MediaPictureAdapter(this, mApi, groupId);
        recyclerPictures.setAdapter(pictureAdapter);

        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                Log.d(TAG, "onItemRangeInserted: " + pictureAdapter.getItemCount() + "picture adapter observer");
                super.onItemRangeInserted(positionStart, itemCount);
                int itemCountPictureAdapter = pictureAdapter.getItemCount();

                // An empty grid leaves the pager's medias untouched.
                if (itemCountPictureAdapter <= 0) {
                    Log.d(TAG, "onItemRangeInserted: pictureAdapter.getItemCount() <= 0");
                    return;
                }
                // The pager's medias are replaced by all of the grid's, keeping its positions in
                // step with the grid after a reload or a later page.
                List<Media> medias = getMediaList(0);
                PagerAdapter pagerAdapter = mViewPagerPictures.getAdapter();
                if (!(pagerAdapter instanceof SlideMediaPictureAdapter)) {
                    Log.w(TAG, "onItemRangeInserted: pagerAdapter is not SlideMediaPictureAdapter");
                    return;
                }
                ((SlideMediaPictureAdapter) pagerAdapter).addMedias(medias);
            }
        };
        // The observer is registered before initializeData so that the first inserted batch also
        // reaches the pager.
        pictureAdapter.registerAdapterDataObserver(observer);
        pictureAdapter.initializeData();
        // The scroll listener gets the same layout manager and adapter the grid uses.
        recyclerPictures.addOnScrollListener(new OnLinearRecyclerViewScrollListener(manager, pictureAdapter));
        recyclerPictures.setVisibility(View.VISIBLE);
        recyclerPictures.addItemDecoration(new MediaPictureDecoration(getResources().getDimensionPixelSize(R.dimen.little_spacing)));
    }

    /**
     * Called with 0, so the pager receives every media the grid holds.
     */
    private List<Media> getMediaList(int positionStart) {
        return pictureAdapter.getMediasFrom(positionStart);
    }

    /**
     * Builds the filter sheet's settings: the API client, the author list endpoint, and request
     * params whose "Type" comes from getFunctionalityType.
     */
    private void setupFilterConfig() {
        filterConfig = new MessageHeaderSheetDialogFragment.MessageHeaderFilterConfig();
        filterConfig.tellmeApi = mApi;
        filterConfig.urlLoadAuthors = "AuthorRecipient/Get";
        filterConfig.paramsAuthors = new HttpRequestParamsVN("4");
        filterConfig.paramsAuthors.put("Type", getFunctionalityType());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a submitted query is stored and reloads the grid; onQueryTextChange does not
        // filter.
        filterConfig.currentQuery = query;
        onFilterOrQueryChanged();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves each keystroke to the SearchView's default handling.
        return false;
    }

    @Override
    public void onFilterChanged(Date selectedDate, ArrayList<Integer> selectedStudents, ArrayList<Integer> selectedAuthors) {
        filterConfig.selectedDate = selectedDate;
        filterConfig.selectedAuthors = selectedAuthors;
        onFilterOrQueryChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the pager and shows the grid again; only when the pager is hidden does
        // the activity finish as usual.
        if (mViewPagerPictures.getVisibility() == View.VISIBLE) {
            mViewPagerPictures.setVisibility(View.GONE);
            recyclerPictures.setVisibility(View.VISIBLE);
            setDownloadButtonVisible(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns 0; its value is sent as the "Type" param when the filter sheet loads authors.
     */
    int getFunctionalityType() {
        return 0;
    }

    private void onFilterOrQueryChanged() {
        // Each reload sends the full current query, date and authors, so a new search keeps the
        // filter and the reverse.
        pictureAdapter.initializeData(filterConfig.currentQuery, filterConfig.selectedDate, filterConfig.selectedAuthors);
    }

    private void handleCheckAllAction() {
        // Asks the server to mark every media as checked and reports the result in a toast; the
        // grid items are not changed here.
        mApi.post("v2/media/checkAll", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess() {
                Toast.makeText(MediaGalleryActivity.this, getString(R.string.all_media_marks_check), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Throwable error, String response) {
                Toast.makeText(MediaGalleryActivity.this, getString(R.string.error_marks_all), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleFilterAction() {
        // The sheet reads and writes the same filterConfig object and reports back through
        // onFilterChanged.
        MessageHeaderSheetDialogFragment sheet = new MessageHeaderSheetDialogFragment(filterConfig);
        sheet.show(getSupportFragmentManager(), "TAG");
        sheet.setOnFilterListener(this);
    }

    /**
     * A position beyond the pager's pages falls back to the first page: with 5 pages, position 5
     * shows page 0.
     */
    public void updateCurrentViewPage(int position) {
        PagerAdapter adapter = mViewPagerPictures.getAdapter();
        if (!(adapter instanceof SlideMediaPictureAdapter)) {
            Log.w(TAG, "updateCurrentViewPage: adapter is not SlideMediaPictureAdapter");
            return;
        }
        if (adapter.getCount() <= position) {
            Log.w(TAG, "updateCurrentViewPage: adapter.getCount() <= position, set current item to 0");
            mViewPagerPictures.setCurrentItem(0);
            return;
        }

        mViewPagerPictures.setCurrentItem(position);
    }

    private void downloadImage(String url, String fileName) {
        // An empty or null file name is replaced by a default image name before the download
        // starts.
        startDownload(url, TextUtils.isEmpty(fileName) ? "downloaded_image.jpg" : fileName);
    }

    /**
     * Asks the server for the group's count of new medias and passes it to the grid adapter for
     * that directory.
     */
    private void handleUncheckNewMedias(int mediaGroupId) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("mediaGroupId", mediaGroupId);
        mApi.get("v2/mediaGroup/checkNewMedias", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The response body is used as the new unread count only if it is all digits and
                // not empty; anything else leaves the count unchanged.
                if (!TextUtils.isEmpty(content) && TextUtils.isDigitsOnly(content)) {
                    MediaGalleryActivity.this.pictureAdapter.updateDirectoryUncheckCount(mediaGroupId, Integer.parseInt(content));
                }
            }
        });
    }
}
