/*
 * Describes FirebaseModule to the injection graph. Its only injection target is
 * QUpFirebaseInstanceIDService's members, it has no static injections or included modules, and it
 * does not override bindings. It counts as complete and not as a library, and newModule creates a
 * new module instance on each call.
 */
package com.mivitra.mdispatch.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and provides method keys for use by a {@code Linker}.
 */
public final class QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter extends ModuleAdapter<QUpFirebaseInstanceIDService.FirebaseModule> {
  private static final String[] INJECTS = { "members/com.mivitra.mdispatch.client.feature.notification.QUpFirebaseInstanceIDService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter() {
    super(QUpFirebaseInstanceIDService.FirebaseModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public QUpFirebaseInstanceIDService.FirebaseModule newModule() {
    return new QUpFirebaseInstanceIDService.FirebaseModule();
  }
}
