/*
 * Dagger factory for RootfsManager, which needs only a Context read from one provider.
 */
package com.raldenor.data.task.proot;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RootfsManager_Factory implements Factory<RootfsManager> {
  private final Provider<Context> contextProvider;

  public RootfsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RootfsManager get() {
    // Each call reads the provider again and builds a fresh RootfsManager through newInstance.
    return newInstance(contextProvider.get());
  }

  public static RootfsManager_Factory create(Provider<Context> contextProvider) {
    return new RootfsManager_Factory(contextProvider);
  }

  public static RootfsManager newInstance(Context context) {
    return new RootfsManager(context);
  }
}
