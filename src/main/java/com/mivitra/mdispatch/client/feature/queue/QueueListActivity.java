/*
 * Hosts a queue list in ASSIGN mode so the user can pick a driver, then returns that driver to the
 * calling activity. A tapped row posts AssignDriverEvent, and the Otto subscriber onAssignDriver
 * puts the driver under RESULTS, sets RESULT_OK and finishes. The home button finishes without
 * setting any result.
 */
package com.mivitra.mdispatch.client.feature.queue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.event.AssignDriverEvent;
import com.squareup.otto.Subscribe;

public class QueueListActivity extends DispatchActivity {

    /**
     * Extra key under which onAssignDriver stores the chosen driver in the result intent.
     */
    public static final String RESULTS = "results";

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Fragment fragment = new QueueListFragment();
        final Bundle args = new Bundle();
        // ASSIGN makes the fragment pick a driver on a single tap instead of using multi-select
        // delete.
        args.putSerializable(QueueListFragment.TYPE, QueueListFragment.Type.ASSIGN);
        fragment.setArguments(args);

        final FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Subscribe
    public void onAssignDriver(AssignDriverEvent event) {
        final Intent intent = new Intent();
        intent.putExtra(RESULTS, event.getDriver());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.queue_list_activity;
    }

}
