/*
 * Lists the contracts of the user's students, a page at a time. A contract signed on its detail
 * screen comes back as that screen's result and replaces its row.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ContractAdapter;
import br.com.welronor.agendatellme.components.OnLinearRecyclerViewScrollListener;
import br.com.welronor.agendatellme.entities.Contract;

public class ContractActivity extends ApiActivity {

    private ContractAdapter mAdapter;

    @Override
    protected void changeTitle() {
        setTitle(resourceStorage.get("contract_title", getString(R.string.title_activity_contract)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contract;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.contract_recycler_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.contract_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ContractAdapter(this, mApi);
        recyclerView.setAdapter(mAdapter);
        mAdapter.initializeData();
        recyclerView.addOnScrollListener(new OnLinearRecyclerViewScrollListener(layoutManager, mAdapter));

        setupSystemBarInsets();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ContractAdapter.GET_CONTRACT_UPDATE && resultCode == RESULT_OK) {
            Contract contract = (Contract) data.getSerializableExtra(ContractDetailActivity.CONTRACT);
            int position = mAdapter.getPositionById(contract.id);
            if (position >= 0) {
                mAdapter.updateItem(position, contract);
            }
        }
    }
}
