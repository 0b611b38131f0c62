/*
 * Dagger factory for VmResourceManager, built from a Context, a ProotManager, a RootfsManager and
 * a DeviceRepository. The instance is built in get, which reads each stored provider and passes
 * the values to newInstance. RootfsManager is also a dependency of ProotManager, so one call can
 * resolve that type more than once.
 */
package com.raldenor.data.task.proot;

import android.content.Context;

import com.raldenor.domain.device.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VmResourceManager_Factory implements Factory<VmResourceManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ProotManager> prootManagerProvider;

  private final Provider<RootfsManager> rootfsManagerProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public VmResourceManager_Factory(Provider<Context> contextProvider,
      Provider<ProotManager> prootManagerProvider, Provider<RootfsManager> rootfsManagerProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.prootManagerProvider = prootManagerProvider;
    this.rootfsManagerProvider = rootfsManagerProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public VmResourceManager get() {
    // The provider order matches the constructor: context first, then the two proot managers, then
    // the device repository.
    return newInstance(contextProvider.get(), prootManagerProvider.get(), rootfsManagerProvider.get(), deviceRepositoryProvider.get());
  }

  public static VmResourceManager_Factory create(Provider<Context> contextProvider,
      Provider<ProotManager> prootManagerProvider, Provider<RootfsManager> rootfsManagerProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new VmResourceManager_Factory(contextProvider, prootManagerProvider, rootfsManagerProvider, deviceRepositoryProvider);
  }

  /**
   * Used when the four dependencies are already at hand, as in a component that skips the provider
   * layer.
   */
  public static VmResourceManager newInstance(Context context, ProotManager prootManager,
      RootfsManager rootfsManager, DeviceRepository deviceRepository) {
    return new VmResourceManager(context, prootManager, rootfsManager, deviceRepository);
  }
}
