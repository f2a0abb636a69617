/*
 * Fills in the base adapter's hooks for a list of financial entries: the endpoint it requests, the
 * Gson type used to parse the response as a list of Financial, the row layout and holder, and the
 * text shown when the list is empty.
 */
package br.com.welronor.agendatellme.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.Financial;
import br.com.welronor.agendatellme.holders.FinancialHolder;
import br.com.welronor.agendatellme.http.TellMeAPI;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FinancialAdapter extends BaseRecyclerViewAdapter<Financial>  {
    public FinancialAdapter(ApiActivity mActivity, TellMeAPI mApi) {
        super(mActivity, mApi);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.financial_row, parent, false);
        // The holder gets the activity as well as the row view.
        return new FinancialHolder(view, mActivity);
    }

    @Override
    protected void onBindConcreteViewHolder(RecyclerView.ViewHolder holder, int position) {
        FinancialHolder financialHolder = (FinancialHolder) holder;
        financialHolder.bind(getItem(position));
    }

    @Override
    protected String getListUrl() {
        return "v2/finances";
    }

    @Override
    protected Type getTypeFromJson() {
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // ArrayList.class would lose to erasure.
        return new TypeToken<ArrayList<Financial>>() {}.getType();
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.empty_financial);
    }
}
