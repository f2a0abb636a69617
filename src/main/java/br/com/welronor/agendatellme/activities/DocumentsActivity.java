/*
 * Lists the documents of one media group, taken from the "mediaGroupId" extra or 0 when it is
 * absent, in a RecyclerView. The adapter loads its own data and gets scroll events through
 * OnLinearRecyclerViewScrollListener. It can report the last directory the user opened. On the
 * next onResume the activity asks the server for that group's new-media count, passes the number
 * to the adapter and clears the record. A menu action asks the server to mark all media as
 * checked.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MediaDocumentAdapter;
import br.com.welronor.agendatellme.components.OnLinearRecyclerViewScrollListener;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;

import java.io.Serializable;

public class DocumentsActivity extends ApiActivity {

    public static final String RESOURCE_TITLE = "documents_title";

    // UI Components
    private RecyclerView recyclerDocuments;
    private MediaDocumentAdapter mDocumentAdapter;

    // Data
    private int currentGroupId = 0;

    @Override
    protected void changeTitle() {
        String defaultResourceTitle = getString(R.string.docs);
        setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultResourceTitle));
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

        Serializable groupId = getIntent().getSerializableExtra("mediaGroupId");
        if (groupId != null) {
            // The extra must be an Integer; any other Serializable makes this cast throw
            // ClassCastException.
            currentGroupId = (Integer) groupId;
        }

        configRecyclerDocuments(currentGroupId);
        recyclerDocuments.scrollToPosition(0);
        recyclerDocuments.setVisibility(View.VISIBLE);
        
        // Setup insets handling
        setupSystemBarInsets();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Non-null only when the adapter has recorded an opened directory.
        Integer lastOpenedGroupId = mDocumentAdapter.getLastOpenDirectory();
        if (lastOpenedGroupId != null) {
            handleUncheckNewMedias(lastOpenedGroupId);
            // Cleared right after the request is sent, so a later resume does not ask again for
            // the same group.
            mDocumentAdapter.cleanLastOpenDirectory();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Builds a fresh adapter, with a new data load, each time the activity comes back from
        // being stopped; onStart and onResume run after this.
        configRecyclerDocuments(currentGroupId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.check_all_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_check_all) {

            // The result is reported only by a toast; the list is not reloaded here.
            mApi.post("v2/media/checkAll", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess() {
                    Toast.makeText(DocumentsActivity.this, getString(R.string.all_media_marks_check), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(Throwable e, String responseString) {
                    Toast.makeText(DocumentsActivity.this, getString(R.string.error_marks_all), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Every item, check-all included, still goes to the superclass, which decides the return
        // value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter shadows the field of the same name; the adapter gets the value passed in.
     */
    private void configRecyclerDocuments(final int currentGroupId) {
        recyclerDocuments = findViewById(R.id.recycler_view_docs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerDocuments.setLayoutManager(layoutManager);

        mDocumentAdapter = new MediaDocumentAdapter(this, mApi, currentGroupId);
        recyclerDocuments.setAdapter(mDocumentAdapter);
        // Data loading starts after the adapter is attached to the view.
        mDocumentAdapter.initializeData();
        recyclerDocuments.addOnScrollListener(new OnLinearRecyclerViewScrollListener(layoutManager, mDocumentAdapter));
    }

    private void handleUncheckNewMedias(final int mediaGroupId) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("mediaGroupId", mediaGroupId);

        // The group id travels as a request parameter, not in the path.
        mApi.get("v2/mediaGroup/checkNewMedias", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The count is applied only when the body is all digits; null, empty or other text
                // is ignored.
                boolean isNumber = !TextUtils.isEmpty(response) && TextUtils.isDigitsOnly(response);
                if (isNumber) {
                    mDocumentAdapter.updateDirectoryUncheckCount(mediaGroupId, Integer.parseInt(response));
                }
            }
        });
    }

}
