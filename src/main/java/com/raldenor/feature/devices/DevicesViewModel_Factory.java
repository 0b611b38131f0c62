/*
 * Supplies DevicesViewModel with its repository, network monitor, user preferences and network
 * notifier. get() resolves the four providers at call time and passes the results to newInstance,
 * so every call yields a separate view model.
 */
package com.raldenor.feature.devices;

import com.raldenor.core.common.notification.NetworkNotifier;
import com.raldenor.core.connectivity.monitor.NetworkMonitor;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.feature.devices.data.DevicesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DevicesViewModel_Factory implements Factory<DevicesViewModel> {
  private final Provider<DevicesRepository> repositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NetworkNotifier> networkNotifierProvider;

  public DevicesViewModel_Factory(Provider<DevicesRepository> repositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkNotifier> networkNotifierProvider) {
    this.repositoryProvider = repositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.networkNotifierProvider = networkNotifierProvider;
  }

  @Override
  public DevicesViewModel get() {
    // Lookups run in parameter order; if any provider throws, the later providers are skipped and
    // the exception reaches the caller.
    return newInstance(repositoryProvider.get(), networkMonitorProvider.get(), userPreferencesProvider.get(), networkNotifierProvider.get());
  }

  public static DevicesViewModel_Factory create(Provider<DevicesRepository> repositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkNotifier> networkNotifierProvider) {
    return new DevicesViewModel_Factory(repositoryProvider, networkMonitorProvider, userPreferencesProvider, networkNotifierProvider);
  }

  /**
   * Constructs directly from resolved objects and bypasses providers; argument order mirrors the
   * constructor.
   */
  public static DevicesViewModel newInstance(DevicesRepository repository,
      NetworkMonitor networkMonitor, UserPreferences userPreferences,
      NetworkNotifier networkNotifier) {
    return new DevicesViewModel(repository, networkMonitor, userPreferences, networkNotifier);
  }
}
