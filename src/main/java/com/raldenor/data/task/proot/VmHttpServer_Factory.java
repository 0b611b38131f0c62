/*
 * Dagger factory for VmHttpServer that joins four dependencies: a Context, a ProotManager, a
 * VmResourceManager and a RootfsManager. create stores one provider for each, get resolves all
 * four and hands them to newInstance, and newInstance calls the constructor with the arguments in
 * the same order.
 */
package com.raldenor.data.task.proot;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VmHttpServer_Factory implements Factory<VmHttpServer> {
  private final Provider<Context> contextProvider;

  private final Provider<ProotManager> prootManagerProvider;

  private final Provider<VmResourceManager> vmResourceManagerProvider;

  private final Provider<RootfsManager> rootfsManagerProvider;

  public VmHttpServer_Factory(Provider<Context> contextProvider,
      Provider<ProotManager> prootManagerProvider,
      Provider<VmResourceManager> vmResourceManagerProvider,
      Provider<RootfsManager> rootfsManagerProvider) {
    this.contextProvider = contextProvider;
    this.prootManagerProvider = prootManagerProvider;
    this.vmResourceManagerProvider = vmResourceManagerProvider;
    this.rootfsManagerProvider = rootfsManagerProvider;
  }

  @Override
  public VmHttpServer get() {
    // The providers are read left to right, so the ProotManager is resolved before the
    // VmResourceManager, which itself also depends on a ProotManager.
    return newInstance(contextProvider.get(), prootManagerProvider.get(), vmResourceManagerProvider.get(), rootfsManagerProvider.get());
  }

  public static VmHttpServer_Factory create(Provider<Context> contextProvider,
      Provider<ProotManager> prootManagerProvider,
      Provider<VmResourceManager> vmResourceManagerProvider,
      Provider<RootfsManager> rootfsManagerProvider) {
    return new VmHttpServer_Factory(contextProvider, prootManagerProvider, vmResourceManagerProvider, rootfsManagerProvider);
  }

  /**
   * The argument order must match the VmHttpServer constructor exactly, because it takes two
   * manager types next to each other.
   */
  public static VmHttpServer newInstance(Context context, ProotManager prootManager,
      VmResourceManager vmResourceManager, RootfsManager rootfsManager) {
    return new VmHttpServer(context, prootManager, vmResourceManager, rootfsManager);
  }
}
