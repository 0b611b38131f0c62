/*
 * Supplies MutedConversationCache objects through a no-argument constructor, building a new one on
 * every get. create returns the single factory held in InstanceHolder, created on first use.
 */
package com.raldenor.core.common.messaging;

import dagger.internal.Factory;

public final class MutedConversationCache_Factory implements Factory<MutedConversationCache> {
  @Override
  public MutedConversationCache get() {
    return newInstance();
  }

  public static MutedConversationCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MutedConversationCache newInstance() {
    return new MutedConversationCache();
  }

  /**
   * Initialised once by the JVM when first touched, so every create call returns this same object.
   */
  private static final class InstanceHolder {
    private static final MutedConversationCache_Factory INSTANCE = new MutedConversationCache_Factory();
  }
}
