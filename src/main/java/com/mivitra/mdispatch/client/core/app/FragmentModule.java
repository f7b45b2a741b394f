/*
 * Declares the Dagger 1 module that lets an activity's graph inject its fragments and one scroll
 * view. It has no provider methods, so the listed types get their bindings from the modules
 * already in the graph it extends.
 */
package com.mivitra.mdispatch.client.core.app;

import com.mivitra.mdispatch.client.feature.about.AboutFragment;
import com.mivitra.mdispatch.client.feature.history.HistoryFragment;
import com.mivitra.mdispatch.client.feature.mybooking.MyBookFragment;
import com.mivitra.mdispatch.client.feature.payment.CardFragment;
import com.mivitra.mdispatch.client.feature.profile.ProfileFragment;
import com.mivitra.mdispatch.client.feature.queue.QueueListFragment;
import com.mivitra.mdispatch.client.feature.report.ReportFragment;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;
import com.mivitra.mdispatch.client.feature.trip.request.PhoneFragment;
import com.mivitra.mdispatch.client.feature.trip.request.VehicleHorizontalScrollView;

/**
 * addsTo ties this module to ActivityModule's graph, and library = true stops unused bindings from
 * being flagged. Each class in injects appears as a members/ key in FragmentModule$$ModuleAdapter.
 */
@dagger.Module(
        addsTo = ActivityModule.class,
        injects = {
                DispatchFragment.class,
                NewBookFragment.class,
                ProfileFragment.class,
                QueueListFragment.class,
                HistoryFragment.class,
                ReportFragment.class,
                AboutFragment.class,
                MyBookFragment.class,
                VehicleHorizontalScrollView.class,
                PhoneFragment.class,
                CardFragment.class
        },
        library = true
)
@SuppressWarnings("unused")
public class FragmentModule {
}
