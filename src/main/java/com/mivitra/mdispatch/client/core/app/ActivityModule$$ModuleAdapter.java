/*
 * Describes ActivityModule to Dagger's runtime: which activity classes it may inject members into,
 * its module flags, and one provides binding for the action bar. The superclass constructor takes
 * the key list and the flags. The runtime then calls getBindings with a live module instance, so
 * each ProvideActionBarAdapter reads from the activity held by that module.
 */
package com.mivitra.mdispatch.client.core.app;

import android.support.v7.app.ActionBar;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
    /**
     * One members key for each class in the injects list; both lists must change together.
     */
    private static final String[] memberKeys = {
            "members/com.mivitra.mdispatch.client.core.app.DispatchActivity",
            "members/com.mivitra.mdispatch.client.feature.launch.SplashActivity",
            "members/com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity",
            "members/com.mivitra.mdispatch.client.feature.signin.SignInActivity",
            "members/com.mivitra.mdispatch.client.feature.update.UpdateActivity",
            "members/com.mivitra.mdispatch.client.core.app.QUpMainActivity",
            "members/com.mivitra.mdispatch.client.feature.location.SearchLocationActivity",
            "members/com.mivitra.mdispatch.client.feature.queue.QueueListActivity",
            "members/com.mivitra.mdispatch.client.feature.mybooking.MyBookDetailsActivity",
            "members/com.mivitra.mdispatch.client.feature.mybooking.MessagesActivity",
            "members/com.mivitra.mdispatch.client.feature.history.HistoryDetailsActivity",
            "members/com.mivitra.mdispatch.client.feature.report.ReportDetailActivity",
            "members/com.mivitra.mdispatch.client.feature.payment.CardEditActivity",
            "members/com.mivitra.mdispatch.client.feature.profile.ProfileEditActivity",
            "members/com.mivitra.mdispatch.client.feature.profile.ChangePassActivity",
            "members/com.mivitra.mdispatch.client.feature.about.TermOfUseActivity",
    };
    private static final Class<?>[] staticInjections = {};
    private static final Class<?>[] includes = {};

    public ActivityModule$$ModuleAdapter() {
        // As the module annotation: no overrides, complete, library.
        super(ActivityModule.class, memberKeys, staticInjections, false, includes, true, true);
    }

    @Override
    public void getBindings(BindingsGroup bindings, ActivityModule module) {
        // The key is the fully qualified type name, which must match the key under which others
        // request an ActionBar.
        bindings.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarAdapter(module));
    }

    public static final class ProvideActionBarAdapter extends ProvidesBinding<ActionBar> {
        private final ActivityModule module;

        public ProvideActionBarAdapter(ActivityModule module) {
            // NOT_SINGLETON means no value is kept, so each get calls provideActionBar again and
            // sees the activity's current action bar.
            super("android.support.v7.app.ActionBar", NOT_SINGLETON, "com.mivitra.mdispatch.client.core.app.ActivityModule", "provideActionBar");
            this.module = module;
            // Marked as library so the graph does not report it as unused when nothing injects an
            // ActionBar.
            setLibrary(true);
        }

        @Override
        public ActionBar get() {
            return module.provideActionBar();
        }
    }
}
