/*
 * Makes OfflineHeartbeatQueue objects for Dagger from one Context provider. get() reads the
 * provider and passes the Context to newInstance, which calls the constructor.
 */
package com.raldenor.app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineHeartbeatQueue_Factory implements Factory<OfflineHeartbeatQueue> {
  private final Provider<Context> contextProvider;

  public OfflineHeartbeatQueue_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OfflineHeartbeatQueue get() {
    // Reads the Context again on each get() call.
    return newInstance(contextProvider.get());
  }

  public static OfflineHeartbeatQueue_Factory create(Provider<Context> contextProvider) {
    return new OfflineHeartbeatQueue_Factory(contextProvider);
  }

  public static OfflineHeartbeatQueue newInstance(Context context) {
    return new OfflineHeartbeatQueue(context);
  }
}
