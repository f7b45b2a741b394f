/*
 * Describes AppModule to Dagger's runtime and supplies three singleton bindings: the event bus,
 * the system notification manager and the app's QUpNotificationManager. The first two call
 * straight into the module. The third looks up the other two in attach, reports them as
 * dependencies, and combines their values only in get. The linker must run attach before get, or
 * get finds null bindings.
 */
package com.mivitra.mdispatch.client.core.app;

import android.app.NotificationManager;

import com.mivitra.mdispatch.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
    /**
     * Empty, as AppModule injects no classes itself; ActivityModule lists the activities.
     */
    private static final String[] injectableTypes = {};
    private static final Class<?>[] staticInjections = {};
    private static final Class<?>[] includes = {};

    public AppModule$$ModuleAdapter() {
        // As the module annotation: no overrides, complete, library.
        super(AppModule.class, injectableTypes, staticInjections, false, includes, true, true);
    }

    @Override
    public void getBindings(BindingsGroup bindings, AppModule module) {
        // Keys are fully qualified type names, and the lookups in attach use these same strings.
        bindings.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusAdapter(module));
        bindings.contributeProvidesBinding("android.app.NotificationManager", new ProvideNotificationManagerAdapter(module));
        bindings.contributeProvidesBinding("com.mivitra.mdispatch.client.feature.notification.QUpNotificationManager",
                new ProvideQUpNotificationManagerAdapter(module));
    }

    public static final class ProvideBusAdapter extends ProvidesBinding<Bus> {
        private final AppModule module;

        public ProvideBusAdapter(AppModule module) {
            // IS_SINGLETON lets the runtime keep the first value, so later requests reuse the same
            // Bus.
            super("com.squareup.otto.Bus", IS_SINGLETON, "com.mivitra.mdispatch.client.core.app.AppModule", "provideBus");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Bus get() {
            return module.provideBus();
        }
    }

    public static final class ProvideNotificationManagerAdapter extends ProvidesBinding<NotificationManager> {
        private final AppModule module;

        public ProvideNotificationManagerAdapter(AppModule module) {
            super("android.app.NotificationManager", IS_SINGLETON, "com.mivitra.mdispatch.client.core.app.AppModule", "provideNotificationManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public NotificationManager get() {
            return module.provideNotificationManager();
        }
    }

    public static final class ProvideQUpNotificationManagerAdapter extends ProvidesBinding<QUpNotificationManager> {
        private final AppModule module;
        private Binding<NotificationManager> notificationManager;
        private Binding<Bus> bus;

        public ProvideQUpNotificationManagerAdapter(AppModule module) {
            super("com.mivitra.mdispatch.client.feature.notification.QUpNotificationManager", IS_SINGLETON,
                    "com.mivitra.mdispatch.client.core.app.AppModule", "provideQUpNotificationManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // Looks up the two dependency bindings by the keys that getBindings registers them
            // under; their values are not read until get.
            notificationManager = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", AppModule.class, getClass().getClassLoader());
            bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Declaring both as dependencies lets the graph see that this binding needs them when
            // it validates and links.
            getBindings.add(notificationManager);
            getBindings.add(bus);
        }

        @Override
        public QUpNotificationManager get() {
            // Because this binding and the Bus binding are singletons, this runs once and the
            // manager gets the same Bus instance as every other injection point.
            return module.provideQUpNotificationManager(notificationManager.get(), bus.get());
        }
    }
}
