/*
 * Creates SessionExpiredNotifier objects for Dagger; the class takes no dependencies, so get() and
 * newInstance() both just call its no-argument constructor.
 */
package com.raldenor.core.network.auth;

import dagger.internal.Factory;

public final class SessionExpiredNotifier_Factory implements Factory<SessionExpiredNotifier> {
  @Override
  public SessionExpiredNotifier get() {
    return newInstance();
  }

  public static SessionExpiredNotifier_Factory create() {
    return SessionExpiredNotifier_Factory.InstanceHolder.INSTANCE;
  }

  public static SessionExpiredNotifier newInstance() {
    return new SessionExpiredNotifier();
  }

  /**
   * The holder builds the one shared, stateless factory only when create() first reads it, and JVM
   * class initialization runs that step once even if several threads call create() at the same
   * time.
   */
  private static final class InstanceHolder {
    private static final SessionExpiredNotifier_Factory INSTANCE = new SessionExpiredNotifier_Factory();
  }
}
