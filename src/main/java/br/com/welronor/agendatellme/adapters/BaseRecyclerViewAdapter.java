/*
 * Drives a paged list that keeps growing from an HTTP API. Subclasses supply the URL, the request
 * params, the list type and the item view holders, and this base class fetches pages, parses them
 * off the main thread and appends them. One extra row always follows the items, and its view type
 * comes from the loading state: spinner, error text, empty message, end-of-list marker or a blank
 * view. loadData raises currentPage and sends a GET, and the handler either passes the body to an
 * AsyncTask that appends it or rolls the page back and shows an error. initializeData sets the
 * page to -1, which a response still in flight reads as a sign to drop its result and start again
 * at page 0.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.ErrorSchoolData;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.holders.EmptyHolder;
import br.com.welronor.agendatellme.holders.EmptyViewHolder;
import br.com.welronor.agendatellme.holders.ErrorViewHolder;
import br.com.welronor.agendatellme.holders.LoaderViewHolder;
import br.com.welronor.agendatellme.holders.NoMoreViewHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.ApiHelper;
import br.com.welronor.agendatellme.util.StringHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * T is the element type of one page, and getTypeFromJson must describe a list of T.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter implements LoaderAdapter {
    /**
     * Once set, every later successful page is followed by showNoMoreData, so loadData stops
     * asking for pages after the current one. No method here resets it, not even initializeData.
     */
    private boolean unnecessaryReload = false;
    /**
     * View type codes returned by getItemViewType. Every position inside arrayItens gets
     * VIEWTYPE_ITEM, which falls through to onCreateConcreteViewHolder; the others describe the
     * trailing status row.
     */
    public static final int VIEWTYPE_EMPTY = 0, VIEWTYPE_LOADER = 1, VIEWTYPE_ERROR = 2, VIEWTYPE_NO_MORE = 3, VIEWTYPE_NOITEM = 4, VIEWTYPE_ITEM = 5;
    /**
     * When true, the trailing row stays blank even after the last page, hiding both the empty
     * message and the end-of-list marker.
     */
    protected boolean hideNoMoreData = false;

    // arrayLists
    final ArrayList<T> arrayItens;

    // helpers
    protected final ApiHelper apiHelper = new ApiHelper();
    protected Gson gson;

    // variables
    protected TellMeAPI mApi;

    // states
    private boolean showLoader, noMoreData;
    /**
     * Message for the error row; null or empty means no error. It is cleared when a load starts or
     * items arrive.
     */
    private String errorLoading;
    /**
     * Index of the last page requested: -1 before any request and right after initializeData, so
     * the first request asks for page 0.
     */
    private int currentPage;
    protected final ApiActivity mActivity;

    /**
     * Optional listener that gets the page number after each successful response is handled.
     */
    SuccessLoadData successLoadData;

    // constructors
    public BaseRecyclerViewAdapter(ApiActivity activity, TellMeAPI api) {
        this.mActivity = activity;
        this.mApi = api;
        this.gson = this.apiHelper.getGsonInstance();

        this.arrayItens = new ArrayList<>();
        this.noMoreData = false;
        this.hideNoMoreData = false;

        this.currentPage = -1;
    }

    void setUnnecessaryReload() {
        unnecessaryReload = true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Status rows come from fixed layouts, and any other view type is passed to the subclass.
        LayoutInflater inflater = getLayoutInflater();
        if (viewType == VIEWTYPE_LOADER) {
            View item = inflater.inflate(R.layout.loader_item, parent, false);
            return new LoaderViewHolder(item);
        } else if (viewType == VIEWTYPE_ERROR) {
            View item = inflater.inflate(R.layout.error_item, parent, false);
            return new ErrorViewHolder(item);
        } else if (viewType == VIEWTYPE_EMPTY) {
            View item = inflater.inflate(R.layout.empty_layout, parent, false);
            return new EmptyViewHolder(item, getEmptyMessage());
        } else if (viewType == VIEWTYPE_NO_MORE) {
            View item = inflater.inflate(R.layout.no_more_item, parent, false);
            return new NoMoreViewHolder(item);
        } else if (viewType == VIEWTYPE_NOITEM) {
            // Blank view for a trailing row that has nothing to show.
            return new EmptyHolder(new View(parent.getContext()));
        } else {
            return onCreateConcreteViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only the error row needs data bound; the other status rows are static, so only item rows
        // reach onBindConcreteViewHolder.
        if (holder instanceof EmptyHolder) {
            // Do Nothing
            return ;
        } else if (holder instanceof LoaderViewHolder) {
            // Do Nothing
            return ;
        } else if (holder instanceof ErrorViewHolder) {
            ((ErrorViewHolder) holder).textError.setText(errorLoading);
            return ;
        } else if (holder instanceof EmptyViewHolder) {
            // Do Nothing
            return ;
        } else if (holder instanceof NoMoreViewHolder) {
            // Do Nothing
            return ;
        }

        onBindConcreteViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // One extra position for the trailing status row, so an empty list still has a count of 1.
        return (arrayItens.size() + 1);
    }

    @Override
    public long getItemId(int position) {
        // The status row reports id -1, and items use their position as their id.
        return position >= arrayItens.size() ? -1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        // Trailing row priority: spinner, then error, then the end-of-data row, then a blank view.
        // Example: with 0 items, noMoreData true and no error, position 0 gives VIEWTYPE_EMPTY;
        // with 3 items, position 3 gives VIEWTYPE_NO_MORE.
        if (position >= arrayItens.size()) {
            if (showLoader) {
                return VIEWTYPE_LOADER;
            } else if (!TextUtils.isEmpty(errorLoading)) {
                return VIEWTYPE_ERROR;
            } else {
                if (!hideNoMoreData && noMoreData) {
                    if (arrayItens.isEmpty()) {
                        return VIEWTYPE_EMPTY;
                    } else {
                        return VIEWTYPE_NO_MORE;
                    }
                } else {
                    return VIEWTYPE_NOITEM;
                }
            }
        } else {
            return VIEWTYPE_ITEM;
        }
    }

    public T getItem(int position) {
        // Returns null rather than throwing for the status row position or for negative positions.
        return (position < 0 || position >= arrayItens.size()) ? null : arrayItens.get(position);
    }

    public T getLastItem() {
        return (arrayItens == null || arrayItens.isEmpty()) ? null : arrayItens.get(arrayItens.size() - 1);
    }

    public boolean isEmpty() {
        return arrayItens == null || arrayItens.isEmpty();
    }

    @Override
    public boolean isLoading() {
        // True from the request's onStart until the page is handled or fails.
        return showLoader;
    }

    /**
     * If a request is still in flight, the loadData below returns at once because showLoader is
     * set. The pending response then sees currentPage -1 and starts again at page 0.
     */
    public void initializeData() {
        arrayItens.clear();
        noMoreData = false;
        currentPage = -1;
        notifyDataSetChanged();
        loadData();
    }

    @Override
    public void loadData() {
        // Stops overlapping requests and stops fetching past the last page.
        if (showLoader || noMoreData) {
            return ;
        }
        // The page is incremented before the request and rolled back on failure, so a retry after
        // an error asks for the same page.
        currentPage += 1;
        String url = getListUrl();
        HttpRequestParams params = getListParams();
        // The page number is added to whatever getListParams returned.
        params.put("page", Integer.toString(currentPage));

        mApi.get(url, params, new AsyncHttpResponseHandlerUnauthorized(mActivity) {
            @Override
            public void onStart() {
                showLoading();
            }

            public void onFinish() { }

            @Override
            public void onSuccess(String response) {
                // Parsing runs on a background thread, and items are appended in onPostExecute on
                // the main thread.
                new SuccessLoadDataTask().execute(response);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                showLoader = false;
                // A page of -1 means that initializeData ran while this page was loading, so page
                // 0 is asked for now.
                if (currentPage < 0) {
                    loadData();
                    return;
                }
                currentPage -= 1;
                // A 400 response is parsed as validation errors, and every message is joined one
                // per line. Any other failure, or a 400 body with no messages, shows the generic
                // connection message.
                if (statusCode == 400) {
                    ErrorSchoolData error = null;
                    try {
                        // A body that is not valid JSON leaves error null, so the generic message
                        // is shown.
                        error = new Gson().fromJson(responseString, ErrorSchoolData.class);
                    } catch (JsonParseException e) { }
                    ArrayList<String> errors = new ArrayList<>();
                    if (error != null && error.modelState != null) {
                        // Example: a modelState with two messages under one key and one under
                        // another gives three lines, in the map's iteration order.
                        for (Map.Entry<String, String[]> entry : error.modelState.entrySet()) {
                            Collections.addAll(errors, entry.getValue());
                        }
                    }

                    showErrorLoading(errors.isEmpty() ? mActivity.getString(R.string.error_internet) : TextUtils.join(StringHelper.EOL, errors));
                } else {
                    showErrorLoading(mActivity.getString(R.string.error_internet));
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; pass null to stop the callbacks.
     */
    public void setOnSuccessLoadData(SuccessLoadData successLoadData) {
        this.successLoadData = successLoadData;
    }

    /**
     * The position must be inside the loaded items, or set throws.
     */
    public void updateItem(int position, T item) {
        this.arrayItens.set(position, item);
        notifyItemChanged(position);
    }

    // -------------------------------------------------------------------------------------------
    // HELPERS

    protected LayoutInflater getLayoutInflater() {
        return this.mActivity.getLayoutInflater();
    }

    private void showLoading() {
        showLoader = true;
        errorLoading = null;

        // Index arrayItens.size() is the trailing status row, so only that row is bound again;
        // showErrorLoading and showNoMoreData refresh it the same way.
        notifyItemChanged(arrayItens.size());
    }

    private void showErrorLoading(String error) {
        showLoader = false;
        errorLoading = error;

        notifyItemChanged(arrayItens.size());
    }

    private void showNoMoreData() {
        noMoreData = true;
        notifyItemChanged(arrayItens.size());
    }

    protected void addItens(ArrayList<T> newData) {
        showLoader = false;
        errorLoading = null;
        noMoreData = false;
        // The status row at itemCount becomes the first new item, and newData.size() rows are
        // reported inserted after it. Example: with 10 items, a page of 5 fills 10 to 14; position
        // 10 is notified as changed, 11 to 15 as inserted, and the status row moves to 15.
        int itemCount = arrayItens.size();
        arrayItens.addAll(itemCount, newData);
        notifyItemChanged(itemCount);
        notifyItemRangeInserted(itemCount + 1, newData.size());
    }

    /**
     * The type must describe a list, such as the one from getTypeFromJson.
     */
    protected ArrayList<T> fromJson(String response, Type type) {
        return gson.fromJson(response, type);
    }

    /**
     * The type here is a single element type, not a list.
     */
    protected T fromJsonObject(String response, Type type) {
        return gson.fromJson(response, type);
    }

    protected Resources getResources() {
        return mActivity.getResources();
    }

    protected String getString(int id) {
        return mActivity.getString(id);
    }

    // -------------------------------------------------------------------------------------------
    // ABSTRACT METHODS

    protected abstract RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup
                                                                                  parent, int viewType);

    protected abstract void onBindConcreteViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    /**
     * Relative endpoint passed to mApi.get for every page.
     */
    protected abstract String getListUrl();

    /**
     * Must be a parameterized list type such as ArrayList<X>, because the single-object path in
     * SuccessLoadDataTask reads its first type argument as the element type.
     */
    protected abstract Type getTypeFromJson();

    /**
     * Text for the empty-state row; subclasses may override it.
     */
    protected String getEmptyMessage() {
        return getString(R.string.empty_item);
    }

    /**
     * Base query parameters for each page request; the page number is added on top.
     */
    protected HttpRequestParams getListParams() {
        return new HttpRequestParams();
    }

    /**
     * Parses one response body off the main thread, then applies the result on the main thread.
     */
    private class SuccessLoadDataTask extends AsyncTask<String, Integer, ArrayList<T>> {

        @Override
        protected ArrayList<T> doInBackground(String... params) {
            try {
                Type type = getTypeFromJson();

                // The server may return either an array or a single object. A single object is
                // read as the list's element type and wrapped in a one-element list.
                boolean isJsonArray = JsonParser.parseString(params[0]).isJsonArray();

                if (isJsonArray) {
                    return BaseRecyclerViewAdapter.this.fromJson(params[0], type);
                } else {
                    T entity = fromJsonObject(params[0], ((ParameterizedType) type).getActualTypeArguments()[0]);
                    return  new ArrayList<>(Collections.singletonList(entity));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure gives an empty list, which onPostExecute treats as the end of
                // the data, not as an error.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<T> newData) {
            // This page was loading when initializeData ran: it is dropped, and page 0 is asked for.
            if (currentPage < 0) {
                showLoader = false;
                loadData();
                return;
            }
            if (newData == null || newData.isEmpty()) {
                showNoMoreData();
            } else {
                // Only the first element's type is checked, and each Timeline has mountMessage
                // called before it is added.
                if (newData.get(0) instanceof Timeline) {
                    ArrayList<Timeline> timelines = (ArrayList<Timeline>) newData;
                    for (Timeline timeline : timelines) {
                        timeline.mountMessage();
                    }
                }
                addItens(newData);
            }
            if(unnecessaryReload) {
                showNoMoreData();
            }
            if(successLoadData != null) {
                // The listener gets the page just handled, for example 0 for the first page.
                successLoadData.onSuccessLoadData(currentPage);
            }
            showLoader = false;
        }
    }

    /**
     * Callback for screens that act after each page loads.
     */
    public interface SuccessLoadData {
        void onSuccessLoadData(int currentPage);
    }
}
