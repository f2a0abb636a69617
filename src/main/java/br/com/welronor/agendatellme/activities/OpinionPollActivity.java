/*
 * Smallest form that compiles; the issue that names this screen fills it in.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;

public class OpinionPollActivity extends ApiActivity {

    @Override
    protected void changeTitle() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_opinion_poll;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.recycler_view;
    }
}
