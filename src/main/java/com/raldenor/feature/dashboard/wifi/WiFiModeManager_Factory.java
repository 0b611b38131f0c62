/*
 * Builds WiFiModeManager from five dependencies: a connection manager, user preferences, the
 * mobile data tracker, a network notifier and the dashboard repository. get() resolves each
 * provider at call time and forwards the results to newInstance, which invokes the constructor. A
 * fresh manager is built on every get(). Any sharing of the tracker or repository between managers
 * comes from the providers, not from this factory.
 */
package com.raldenor.feature.dashboard.wifi;

import com.raldenor.core.common.notification.NetworkNotifier;
import com.raldenor.core.connectivity.manager.ConnectionManager;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.feature.dashboard.data.DashboardRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WiFiModeManager_Factory implements Factory<WiFiModeManager> {
  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<MobileDataTracker> mobileDataTrackerProvider;

  private final Provider<NetworkNotifier> networkNotifierProvider;

  private final Provider<DashboardRepository> dashboardRepositoryProvider;

  public WiFiModeManager_Factory(Provider<ConnectionManager> connectionManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<MobileDataTracker> mobileDataTrackerProvider,
      Provider<NetworkNotifier> networkNotifierProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.mobileDataTrackerProvider = mobileDataTrackerProvider;
    this.networkNotifierProvider = networkNotifierProvider;
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
  }

  @Override
  public WiFiModeManager get() {
    // Dependencies are fetched in constructor order, from connectionManager through
    // dashboardRepository; a provider that throws stops the remaining lookups and no manager is
    // returned.
    return newInstance(connectionManagerProvider.get(), userPreferencesProvider.get(), mobileDataTrackerProvider.get(), networkNotifierProvider.get(), dashboardRepositoryProvider.get());
  }

  public static WiFiModeManager_Factory create(Provider<ConnectionManager> connectionManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<MobileDataTracker> mobileDataTrackerProvider,
      Provider<NetworkNotifier> networkNotifierProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider) {
    return new WiFiModeManager_Factory(connectionManagerProvider, userPreferencesProvider, mobileDataTrackerProvider, networkNotifierProvider, dashboardRepositoryProvider);
  }

  /**
   * Lets callers such as tests build a manager from concrete objects; the parameter order must
   * stay aligned with the WiFiModeManager constructor.
   */
  public static WiFiModeManager newInstance(ConnectionManager connectionManager,
      UserPreferences userPreferences, MobileDataTracker mobileDataTracker,
      NetworkNotifier networkNotifier, DashboardRepository dashboardRepository) {
    return new WiFiModeManager(connectionManager, userPreferences, mobileDataTracker, networkNotifier, dashboardRepository);
  }
}
