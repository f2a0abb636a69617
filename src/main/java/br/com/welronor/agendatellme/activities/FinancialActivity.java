/*
 * Shows financial entries in a vertical list. onCreate binds a FinancialAdapter, which is given
 * mApi and fills itself through initializeData, to the recycler view that is also reported as the
 * bottom view. The title is read from resourceStorage under financial_title, with a string
 * resource as the fallback.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.FinancialAdapter;

public class FinancialActivity extends ApiActivity {

	public static final String RESOURCE_TITLE = "financial_title";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_financial;
	}

	@Override
	protected int getBottomViewId() {
		return R.id.financial_recycler_view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final RecyclerView recyclerView = findViewById(R.id.financial_recycler_view);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);

		final FinancialAdapter adapter = new FinancialAdapter(this, mApi);
		recyclerView.setAdapter(adapter);

		// Starts the adapter's data loading only after the adapter is attached to the list.
		adapter.initializeData();
		setupSystemBarInsets();
	}

	@Override
	protected void changeTitle() {
		final String defaultValue = getString(R.string.title_activity_financial);
		setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultValue));
	}
}
