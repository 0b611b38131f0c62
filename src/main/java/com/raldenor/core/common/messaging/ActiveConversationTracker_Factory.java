/*
 * Supplies ActiveConversationTracker objects through a no-argument constructor, building a new one
 * on every get. create always returns the one shared factory held in InstanceHolder, since the
 * factory keeps no state.
 */
package com.raldenor.core.common.messaging;

import dagger.internal.Factory;

public final class ActiveConversationTracker_Factory implements Factory<ActiveConversationTracker> {
  @Override
  public ActiveConversationTracker get() {
    return newInstance();
  }

  public static ActiveConversationTracker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ActiveConversationTracker newInstance() {
    return new ActiveConversationTracker();
  }

  /**
   * The JVM initialises this holder class once, on first access, so the shared factory is only
   * created when create is first called.
   */
  private static final class InstanceHolder {
    private static final ActiveConversationTracker_Factory INSTANCE = new ActiveConversationTracker_Factory();
  }
}
