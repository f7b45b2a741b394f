/*
 * A Dagger module tied to one DispatchActivity. It lists the activities that may inject themselves
 * through the activity graph and provides that activity's support action bar. Each instance holds
 * the activity passed to its constructor, so its binding reads only that activity's action bar.
 * The injects list is mirrored, class for class, by the key list in ActivityModule$$ModuleAdapter.
 */
package com.mivitra.mdispatch.client.core.app;

import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.feature.about.TermOfUseActivity;
import com.mivitra.mdispatch.client.feature.history.HistoryDetailsActivity;
import com.mivitra.mdispatch.client.feature.launch.SplashActivity;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.mybooking.MessagesActivity;
import com.mivitra.mdispatch.client.feature.mybooking.MyBookDetailsActivity;
import com.mivitra.mdispatch.client.feature.payment.CardEditActivity;
import com.mivitra.mdispatch.client.feature.profile.ChangePassActivity;
import com.mivitra.mdispatch.client.feature.profile.ProfileEditActivity;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;
import com.mivitra.mdispatch.client.feature.report.ReportDetailActivity;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.update.UpdateActivity;

import dagger.Provides;

/**
 * The activity graph, built in DispatchActivity.inject on top of the application graph. Every
 * DispatchActivity subclass must be listed here, since each one injects itself.
 */
@dagger.Module(
        addsTo = AppModule.class,
        injects = {
                DispatchActivity.class,
                SplashActivity.class,
                FleetCodeActivity.class,
                SignInActivity.class,
                UpdateActivity.class,
                QUpMainActivity.class,
                SearchLocationActivity.class,
                QueueListActivity.class,
                MyBookDetailsActivity.class,
                MessagesActivity.class,
                HistoryDetailsActivity.class,
                ReportDetailActivity.class,
                CardEditActivity.class,
                ProfileEditActivity.class,
                ChangePassActivity.class,
                TermOfUseActivity.class
        },
        library = true
)
public class ActivityModule {
    // A strong reference: whatever keeps this module also keeps the activity alive.
    private final DispatchActivity activity;

    public ActivityModule(DispatchActivity activity) {
        this.activity = activity;
    }

    /**
     * The toolbar's action bar; null on a screen without a toolbar.
     */
    @Provides
    ActionBar provideActionBar() {
        // The action bar is read on each request, not in the constructor, because the adapter's
        // binding is not a singleton. A toolbar set up before injection is therefore the one
        // returned.
        return activity.getSupportActionBar();
    }
}
