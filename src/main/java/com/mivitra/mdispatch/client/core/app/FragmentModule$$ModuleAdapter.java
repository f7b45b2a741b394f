/*
 * Describes FragmentModule to the Dagger 1 runtime without reflection. The member keys name the
 * eleven types that the module may inject, the two empty arrays add no further classes, and
 * newModule creates the module instance that the graph registers.
 */
package com.mivitra.mdispatch.client.core.app;

import dagger.internal.ModuleAdapter;

public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
    /**
     * Each entry is members/ followed by a fully qualified class name. The DispatchFragment entry
     * equals the key that DispatchFragment$$InjectAdapter passes to its superclass, which is how
     * the two are matched.
     */
    private static final String[] memberKeys = {
            "members/com.mivitra.mdispatch.client.core.app.DispatchFragment",
            "members/com.mivitra.mdispatch.client.feature.trip.NewBookFragment",
            "members/com.mivitra.mdispatch.client.feature.profile.ProfileFragment",
            "members/com.mivitra.mdispatch.client.feature.queue.QueueListFragment",
            "members/com.mivitra.mdispatch.client.feature.history.HistoryFragment",
            "members/com.mivitra.mdispatch.client.feature.report.ReportFragment",
            "members/com.mivitra.mdispatch.client.feature.about.AboutFragment",
            "members/com.mivitra.mdispatch.client.feature.mybooking.MyBookFragment",
            "members/com.mivitra.mdispatch.client.feature.trip.request.VehicleHorizontalScrollView",
            "members/com.mivitra.mdispatch.client.feature.trip.request.PhoneFragment",
            "members/com.mivitra.mdispatch.client.feature.payment.CardFragment",
    };
    private static final Class<?>[] includes = {};
    private static final Class<?>[] overrides = {};

    public FragmentModule$$ModuleAdapter() {
        super(FragmentModule.class, memberKeys, includes, false, overrides, true, true);
    }

    @Override
    public FragmentModule newModule() {
        return new FragmentModule();
    }
}
