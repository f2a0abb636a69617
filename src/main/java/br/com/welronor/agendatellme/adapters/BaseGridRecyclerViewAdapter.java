package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.ApiHelper;
import br.com.welronor.agendatellme.util.DialogBuilder;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador básico para RecyclerView, que já possui todo o controle do progressbar, lista vazia e dados.
 */
public abstract class BaseGridRecyclerViewAdapter<T> extends RecyclerView.Adapter implements LoaderAdapter {

    protected final ApiActivity mActivity;
    protected final ApiHelper apiHelper = new ApiHelper();
    protected TellMeAPI mApi;
    protected Gson gson;
    private final View progressbar;
    private final TextView textEmpty;
    protected final List<T> mArrayItems;
    private int currentPage;
    // Counts the initializeData calls, so that a page asked for before the last one is dropped.
    private int refreshes;
    private boolean noMoreData;
    private boolean showLoader;

    private static final int VIEWTYPE_ITEM = 0;

    /**
     * Expects the activity layout to contain the views progressbar and text_empty. Otherwise the
     * calls below throw.
     */
    BaseGridRecyclerViewAdapter(ApiActivity activity, TellMeAPI api) {
        mActivity = activity;
        mApi = api;
        gson = apiHelper.getGsonInstance();

        progressbar = activity.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);
        textEmpty = activity.findViewById(R.id.text_empty);
        textEmpty.setText(getEmptyMessage());
        textEmpty.setVisibility(View.GONE);

        mArrayItems = new ArrayList<>();
        noMoreData = false;
        // The page starts at -1 because loadData increments before requesting, so the first
        // request asks for page 0.
        currentPage = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateConcreteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindConcreteViewHolder(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are only stable while no item moves or is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mArrayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEWTYPE_ITEM;
    }

    protected abstract RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindConcreteViewHolder(RecyclerView.ViewHolder holder, int position);

     /**
     * Obtem a informação da linha, de acordo com a posição.
     *
     * @param position Posição da linha (0 para a primeira linha).
     * @return Linha na posição informada.
     */
    public T getItem(int position) {
        return mArrayItems.get(position);
    }

    /**
     * Verifica se existem linhas.
     *
     * @return True se a lista está vazia, caso contrário false.
     */
    public boolean isEmpty() {
        return mArrayItems.isEmpty();
    }

    /**
     * Callback que informa se existe uma requisição de dados em progresso.
     *
     * @return True se estiver carregando dados, caso contrário false.
     */
    public boolean isLoading() {
        return showLoader;
    }

    /**
     * Informa o adapter que o cache dos dados já foi descartado, e é necessário
     * requisitar a API novamente.
     */
    public void initializeData() {
        mArrayItems.clear();
        noMoreData = false;
        currentPage = -1;
        refreshes++;
        notifyDataSetChanged();
        loadData();
    }

    /**
     * Obtem os dados seguintes da tabela, incrementando a página atual
     * e passando essa informação como parâmetro da requisição. Caso não consiga
     * os dados, mostra o erro.
     */
    @Override
    public void loadData() {
        // Skips the request while one is running or after an empty page. This prevents duplicate
        // page requests during scrolling.
        if (showLoader || noMoreData)
            return;

        // The page is advanced before the request. A failed request moves it back, so that page is
        // requested again.
        currentPage++;
        final int refresh = refreshes;
        String url = getListUrl();
        HttpRequestParams params = getListParams();
        params.put("page", Integer.toString(currentPage));

        // Responses that arrive after the activity is finishing are dropped, so no UI or dialog is
        // touched then.
        final WeakReference<ApiActivity> activityRef = new WeakReference<>(mActivity);

        mApi.get(url, params, new AsyncHttpResponseHandlerUnauthorized(mActivity) {
            @Override
            public void onStart() {
                showLoader = true;

                // The central spinner appears only for the first load. Later pages load without
                // it.
                if (getItemCount() == 0)
                    progressbar.setVisibility(View.VISIBLE);

                //Esconde a mensagem de não existir nenhum dados
                textEmpty.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                if (refresh == refreshes && (activityRef.get() != null && !activityRef.get().isFinishing())) {
                    onSuccessLoadData(response);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (refresh != refreshes) {
                    return;
                }
                currentPage--;
                if ((activityRef.get() != null && !activityRef.get().isFinishing())) {
                    showErrorLoading(mActivity.getString(R.string.error_internet));
                }
            }

            @Override
            public void onFinish() {
                // The loader flag resets on finish whether the request succeeded or failed, so the
                // next loadData can run.
                showLoader = false;
                progressbar.setVisibility(View.GONE);
                // initializeData ran while this page was loading: its page 0 is asked for now.
                if (refresh != refreshes) {
                    loadData();
                }
            }
        });
    }

    /**
     * Quando o adapter consegue obter a resposta, verifica se existem dados.
     * Se existirem dados, insere no adapter e informa a UI. Caso contário,
     * informa que não existem mais dados a serem carregados.
     *
     * @param response Resposta do servidor, que deve ser um JSON de uma lista.
     */
    private void onSuccessLoadData(String response) {
        ArrayList<T> list = fromJson(response);
        // An empty page marks the end of the data. Later loadData calls are then ignored until
        // initializeData resets the adapter.
        if (list.size() > 0) {
            addItems(list);
        } else {
            noMoreData = true;

            // The empty message appears only if the very first page came back empty.
            if (getItemCount() == 0) {
                textEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects an existing position, since List.set throws for an index out of range.
     */
    void updateItem(int position, T data) {
        mArrayItems.set(position, data);
        notifyItemChanged(position);
    }

    protected LayoutInflater getLayoutInflater() {
        return mActivity.getLayoutInflater();
    }

    public Context getContext() {
        return mActivity;
    }

    public TellMeAPI getApi() {
        return mApi;
    }

    private void showErrorLoading(String error) {
        DialogBuilder.showErrorDialog(mActivity, error);
    }

     /**
     * Insere novos dados no adapter e sinaliza a UI.
     *
     * @param list Lista de itens a serem inseridos.
     */
    private void addItems(List<T> list) {
        showLoader = false;
        noMoreData = false;
        int previousCount = mArrayItems.size();
        // New items are appended at the end, and only the inserted range is announced to the view.
        // For example, 20 existing plus 10 new means inserting at 20, count 10.
        mArrayItems.addAll(previousCount, list);
        notifyItemRangeInserted(previousCount, list.size());
    }

    /**
     * Transforma o JSON informado em uma lista, ao qual é utilizada no adaptador.
     *
     * @param json JSON de lista de acordo com os tipetokens GSON.
     * @return O vetor montado.
     */
    private ArrayList<T> fromJson(String json) {
        Type type = getTypeFromJson();

        // If the JSON is the literal null, Gson returns null here, and list.size() then throws.
        return gson.fromJson(json, type);
    }

     /**
     * Obtem o reference para a URL remota, para obter a lista deste adpater.
     *
     * @return URL a ser utilizada para requisicão da lista.
     */
    protected abstract String getListUrl();

     /**
     * Obtem os parâmetros para a requisição da API, para a obtenção da listagem.
     *
     * @return Parâmetros para a requisição.
     */
    protected HttpRequestParams getListParams() {
        return new HttpRequestParams();
    }

     /**
     * Obtem o type para o gson, utilizado para transformar a string em um array list.
     * Exemplo de retorno:</br>
     * <pre>new TypeToken<ArrayList<String>>(){}.getType()</pre>
     *
     * @return Type obtido da classe.
     */
    protected abstract Type getTypeFromJson();
    protected Resources getResources() {
        return mActivity.getResources();
    }

    protected String getString(int stringId) {
        return mActivity.getString(stringId);
    }

     /**
     * Obtem a mensagem de quando não existem itens, a partir do string.
     *
     * @return Retorno padrão de não existir item nessa lista
     */
    protected String getEmptyMessage() {
        return mActivity.getString(R.string.empty_item);
    }
}
