/*
 * Pages through contracts from v2/contracts with the base adapter, and every request starts from
 * HttpRequestParamsVN("5"). Tapping a contract row opens ContractDetailActivity for a result, with
 * the contract attached. getPositionById maps a contract id back to its row, which pairs with the
 * base updateItem to replace one row.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.ContractDetailActivity;
import br.com.welronor.agendatellme.entities.Contract;
import br.com.welronor.agendatellme.holders.ContractHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ContractAdapter extends BaseRecyclerViewAdapter<Contract> implements ContractHolder.ItemContractClickListener {

    /**
     * Request code given to startActivityForResult; the result comes back to the activity's
     * onActivityResult under this code.
     */
    public static final int GET_CONTRACT_UPDATE = 1;

    public ContractAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        View item = mActivity.getLayoutInflater().inflate(R.layout.contract_item, parent, false);
        ContractHolder holder = new ContractHolder(item, mActivity);
        // The adapter itself handles clicks from every contract row.
        holder.setOnItemContractClickListener(this);
        return holder;
    }

    @Override
    protected void onBindConcreteViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Contract contract = getItem(position);
        ContractHolder contractHolder = (ContractHolder) holder;
        contractHolder.bind(contract);
    }

    @Override
    public void onItemContractClick(int position, Contract contract) {
        Intent intent = new Intent(mActivity, ContractDetailActivity.class);
        // Passed under the key CONTRACT for the detail screen to read.
        intent.putExtra("CONTRACT", contract);
        mActivity.startActivityForResult(intent, GET_CONTRACT_UPDATE);
    }

    @Override
    protected String getListUrl() {
        return "v2/contracts";
    }

    @Override
    protected Type getTypeFromJson() {
        return new TypeToken<ArrayList<Contract>>(){}.getType();
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.empty_contract);
    }

    @Override
    protected HttpRequestParams getListParams() {
        // Every page request starts from these params, and the base class then adds the page.
        return new HttpRequestParamsVN("5");
    }

    public int getPositionById(String id) {
        for (int i = 0; i < arrayItens.size(); i++) {
            // Linear search over loaded items only. It returns -1 when the id belongs to a page
            // that has not loaded yet.
            if (arrayItens.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
