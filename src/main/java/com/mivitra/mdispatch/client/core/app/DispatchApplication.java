package com.mivitra.mdispatch.client.core.app;

import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.mdispatch.R;

import dagger.ObjectGraph;

import java.util.Collections;
import java.util.List;

/**
 * Application that holds the one analytics tracker and the root object graph that activity graphs
 * extend.
 */
public class DispatchApplication extends MultiDexApplication {
    Tracker tracker;

    /**
     * Synchronized so concurrent first calls create only one tracker.
     */
    synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Verbose analytics logging is set on every first creation of the tracker.
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            tracker = analytics.newTracker(R.xml.ecommerce_tracker);
        }
        return tracker;
    }
    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * A list of modules to use for the application graph. Subclasses can override this method
     * @return the modules to be used
     */
    protected List<AppModule> getAppModules() {
        return Collections.singletonList(new AppModule(this));
    }

    /**
     * Get the application object graph, creating it on first use.
     */
    public ObjectGraph getAppGraph() {
        // Built lazily on the first call, not in onCreate; it is not synchronized, so it expects
        // calls from the main thread.
        if (objectGraph == null) {
            objectGraph = ObjectGraph.create(getAppModules().toArray());
        }
        return objectGraph;
    }
}
