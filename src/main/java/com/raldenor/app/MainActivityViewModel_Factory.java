package com.raldenor.app;

import com.raldenor.app.autostart.AutostartGuard;
import com.raldenor.core.common.locale.LocaleManager;
import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.network.api.ClientEventsApi;
import com.raldenor.core.network.api.InboxApi;
import com.raldenor.core.network.api.MessagingApi;
import com.raldenor.core.network.api.NavApi;
import com.raldenor.core.network.api.UserDeviceApi;
import com.raldenor.core.network.auth.DeviceIdProvider;
import com.raldenor.domain.device.service.NodeServiceController;
import com.raldenor.feature.inbox.MessagingWebSocketClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory для MainActivityViewModel.
 */
public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  /**
   * Providers are stored unresolved, so no dependency is created until get() runs.
   */
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<NavApi> navApiProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  private final Provider<InboxApi> inboxApiProvider;

  private final Provider<MessagingWebSocketClient> messagingWsClientProvider;

  private final Provider<UserDeviceApi> userDeviceApiProvider;

  private final Provider<DeviceIdProvider> deviceIdProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<NodeServiceController> nodeServiceControllerProvider;

  private final Provider<AutostartGuard> autostartGuardProvider;

  private final Provider<ClientEventsApi> clientEventsApiProvider;

  public MainActivityViewModel_Factory(Provider<UserPreferences> userPreferencesProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<NavApi> navApiProvider, Provider<MessagingApi> messagingApiProvider,
      Provider<InboxApi> inboxApiProvider, Provider<MessagingWebSocketClient> messagingWsClientProvider,
      Provider<UserDeviceApi> userDeviceApiProvider, Provider<DeviceIdProvider> deviceIdProvider,
      Provider<LocaleManager> localeManagerProvider,
      Provider<NodeServiceController> nodeServiceControllerProvider,
      Provider<AutostartGuard> autostartGuardProvider, Provider<ClientEventsApi> clientEventsApiProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.navApiProvider = navApiProvider;
    this.messagingApiProvider = messagingApiProvider;
    this.inboxApiProvider = inboxApiProvider;
    this.messagingWsClientProvider = messagingWsClientProvider;
    this.userDeviceApiProvider = userDeviceApiProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.localeManagerProvider = localeManagerProvider;
    this.nodeServiceControllerProvider = nodeServiceControllerProvider;
    this.autostartGuardProvider = autostartGuardProvider;
    this.clientEventsApiProvider = clientEventsApiProvider;
  }

  @Override
  public MainActivityViewModel get() {
    // Every call asks each provider again, so each get() builds a new MainActivityViewModel.
    // Whether its dependencies are shared depends on how each provider is scoped.
    return newInstance(userPreferencesProvider.get(), securityPreferencesProvider.get(), navApiProvider.get(), messagingApiProvider.get(), inboxApiProvider.get(), messagingWsClientProvider.get(), userDeviceApiProvider.get(), deviceIdProvider.get(), localeManagerProvider.get(), nodeServiceControllerProvider.get(), autostartGuardProvider.get(), clientEventsApiProvider.get());
  }

  /**
   * Static entry point that only wraps the providers and resolves none of them.
   */
  public static MainActivityViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<NavApi> navApiProvider, Provider<MessagingApi> messagingApiProvider,
      Provider<InboxApi> inboxApiProvider, Provider<MessagingWebSocketClient> messagingWsClientProvider,
      Provider<UserDeviceApi> userDeviceApiProvider, Provider<DeviceIdProvider> deviceIdProvider,
      Provider<LocaleManager> localeManagerProvider,
      Provider<NodeServiceController> nodeServiceControllerProvider,
      Provider<AutostartGuard> autostartGuardProvider, Provider<ClientEventsApi> clientEventsApiProvider) {
    return new MainActivityViewModel_Factory(userPreferencesProvider, securityPreferencesProvider, navApiProvider, messagingApiProvider, inboxApiProvider, messagingWsClientProvider, userDeviceApiProvider, deviceIdProvider, localeManagerProvider, nodeServiceControllerProvider, autostartGuardProvider, clientEventsApiProvider);
  }

  /**
   * Takes dependencies that are already resolved, so no provider is consulted. get() also goes
   * through here, keeping construction in one place.
   */
  public static MainActivityViewModel newInstance(UserPreferences userPreferences,
      SecurityPreferences securityPreferences, NavApi navApi, MessagingApi messagingApi,
      InboxApi inboxApi, MessagingWebSocketClient messagingWsClient, UserDeviceApi userDeviceApi,
      DeviceIdProvider deviceIdProvider, LocaleManager localeManager,
      NodeServiceController nodeServiceController, AutostartGuard autostartGuard,
      ClientEventsApi clientEventsApi) {
    // Argument order must match the MainActivityViewModel constructor. Adding or removing a
    // dependency there means updating the fields, both factory methods and this call.
    return new MainActivityViewModel(userPreferences, securityPreferences, navApi, messagingApi, inboxApi, messagingWsClient, userDeviceApi, deviceIdProvider, localeManager, nodeServiceController, autostartGuard, clientEventsApi);
  }
}
