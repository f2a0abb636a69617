/*
 * Smallest form that compiles; the issue that names this screen fills it in.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;

public class CheckInActivity extends ApiActivity {

    @Override
    protected void changeTitle() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_in;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.checkin_recycler_view;
    }
}
