/*
 * Dagger factory for ProotManager that takes the Context and the RootfsManager from two providers
 * each time get is called and passes them to the constructor in that order. create keeps the
 * providers, and newInstance is the direct constructor path.
 */
package com.raldenor.data.task.proot;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProotManager_Factory implements Factory<ProotManager> {
  private final Provider<Context> contextProvider;

  private final Provider<RootfsManager> rootfsManagerProvider;

  public ProotManager_Factory(Provider<Context> contextProvider,
      Provider<RootfsManager> rootfsManagerProvider) {
    this.contextProvider = contextProvider;
    this.rootfsManagerProvider = rootfsManagerProvider;
  }

  @Override
  public ProotManager get() {
    // Both providers are asked on every call, so whether instances are shared comes from their
    // bindings, not from this factory.
    return newInstance(contextProvider.get(), rootfsManagerProvider.get());
  }

  public static ProotManager_Factory create(Provider<Context> contextProvider,
      Provider<RootfsManager> rootfsManagerProvider) {
    return new ProotManager_Factory(contextProvider, rootfsManagerProvider);
  }

  public static ProotManager newInstance(Context context, RootfsManager rootfsManager) {
    return new ProotManager(context, rootfsManager);
  }
}
