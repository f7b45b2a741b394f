/*
 * Describes NotificationServiceModel to the injection graph. It injects only NotificationService's
 * members, has no static injections or included modules, does not override other bindings, and is
 * complete and not a library module. newModule returns a new instance on each call.
 */
package com.mivitra.mdispatch.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and provides method keys for use by a {@code Linker}.
 */
public final class NotificationService$NotificationServiceModel$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModel> {
  private static final String[] INJECTS = { "members/com.mivitra.mdispatch.client.feature.notification.NotificationService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NotificationService$NotificationServiceModel$$ModuleAdapter() {
    super(NotificationService.NotificationServiceModel.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public NotificationService.NotificationServiceModel newModule() {
    return new NotificationService.NotificationServiceModel();
  }
}
