/*
 * Creates SettingsViewModel instances for Dagger from eighteen dependencies, each held behind its
 * own javax.inject Provider. create() builds the factory from all the providers, and the
 * constructor only stores them, so nothing is resolved until get(). Each get() call asks every
 * provider for a value, in parameter order, and hands the results to newInstance, which calls the
 * SettingsViewModel constructor. newInstance can also be called directly with ready-made
 * dependencies. The same order of eighteen arguments runs through the constructor, create, get and
 * newInstance, so adding or removing a dependency means changing all four in step.
 */
package com.raldenor.feature.settings;

import android.content.Context;

import com.raldenor.core.common.locale.LocaleManager;
import com.raldenor.core.common.version.AppVersionProvider;
import com.raldenor.core.connectivity.provider.WifiInfoProvider;
import com.raldenor.core.data.cache.CacheCleaner;
import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.network.ConnectionStatusProvider;
import com.raldenor.core.network.api.InvestorCabinetApi;
import com.raldenor.core.network.api.NodeApi;
import com.raldenor.core.network.api.UserApi;
import com.raldenor.core.network.api.UserDeviceApi;
import com.raldenor.core.network.api.VersionApi;
import com.raldenor.domain.server.repository.NodeConfigRepository;
import com.raldenor.domain.server.repository.SecurityRepository;
import com.raldenor.domain.server.repository.ServerRepository;
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase;
import com.raldenor.shared.auth.session.AuthSessionCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  // Supplies the Context handed to SettingsViewModel as appContext; which Context that is depends
  // on the binding behind this provider.
  private final Provider<Context> appContextProvider;

  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NodeApi> nodeApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<VersionApi> versionApiProvider;

  // Despite its name, this field is a Provider of an AppVersionProvider; calling get() on it
  // yields the AppVersionProvider that SettingsViewModel receives.
  private final Provider<AppVersionProvider> appVersionProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider;

  private final Provider<CacheCleaner> cacheCleanerProvider;

  private final Provider<AuthSessionCoordinator> authSessionCoordinatorProvider;

  // Like appVersionProvider, this field is named after the type it provides: a Provider whose
  // get() returns a ConnectionStatusProvider.
  private final Provider<ConnectionStatusProvider> connectionStatusProvider;

  // A Provider whose get() returns a WifiInfoProvider, passed on as the view model's
  // wifiInfoProvider argument.
  private final Provider<WifiInfoProvider> wifiInfoProvider;

  // Yields the InvestorCabinetApi. The field name follows newInstance's investorApi parameter
  // rather than the type name.
  private final Provider<InvestorCabinetApi> investorApiProvider;

  private final Provider<UserDeviceApi> userDeviceApiProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  // Only stores the providers and calls none of them, so building the factory never builds any
  // dependency.
  public SettingsViewModel_Factory(Provider<Context> appContextProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<NodeApi> nodeApiProvider,
      Provider<UserApi> userApiProvider, Provider<VersionApi> versionApiProvider,
      Provider<AppVersionProvider> appVersionProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider,
      Provider<CacheCleaner> cacheCleanerProvider,
      Provider<AuthSessionCoordinator> authSessionCoordinatorProvider,
      Provider<ConnectionStatusProvider> connectionStatusProvider,
      Provider<WifiInfoProvider> wifiInfoProvider, Provider<InvestorCabinetApi> investorApiProvider,
      Provider<UserDeviceApi> userDeviceApiProvider, Provider<LocaleManager> localeManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.nodeApiProvider = nodeApiProvider;
    this.userApiProvider = userApiProvider;
    this.versionApiProvider = versionApiProvider;
    this.appVersionProvider = appVersionProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.generateServerCredentialsUseCaseProvider = generateServerCredentialsUseCaseProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.authSessionCoordinatorProvider = authSessionCoordinatorProvider;
    this.connectionStatusProvider = connectionStatusProvider;
    this.wifiInfoProvider = wifiInfoProvider;
    this.investorApiProvider = investorApiProvider;
    this.userDeviceApiProvider = userDeviceApiProvider;
    this.localeManagerProvider = localeManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Calls each provider's get() left to right, in the order the SettingsViewModel constructor
    // expects, so every invocation resolves all eighteen values again and returns a new view
    // model. If any provider throws, the exception propagates and no view model is created.
    return newInstance(appContextProvider.get(), securityRepositoryProvider.get(), securityPreferencesProvider.get(), userPreferencesProvider.get(), nodeApiProvider.get(), userApiProvider.get(), versionApiProvider.get(), appVersionProvider.get(), nodeConfigRepositoryProvider.get(), serverRepositoryProvider.get(), generateServerCredentialsUseCaseProvider.get(), cacheCleanerProvider.get(), authSessionCoordinatorProvider.get(), connectionStatusProvider.get(), wifiInfoProvider.get(), investorApiProvider.get(), userDeviceApiProvider.get(), localeManagerProvider.get());
  }

  // Static entry point that builds a factory from the eighteen providers; it adds nothing beyond
  // the constructor, and its parameter order matches the constructor exactly.
  public static SettingsViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<NodeApi> nodeApiProvider,
      Provider<UserApi> userApiProvider, Provider<VersionApi> versionApiProvider,
      Provider<AppVersionProvider> appVersionProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider,
      Provider<CacheCleaner> cacheCleanerProvider,
      Provider<AuthSessionCoordinator> authSessionCoordinatorProvider,
      Provider<ConnectionStatusProvider> connectionStatusProvider,
      Provider<WifiInfoProvider> wifiInfoProvider, Provider<InvestorCabinetApi> investorApiProvider,
      Provider<UserDeviceApi> userDeviceApiProvider, Provider<LocaleManager> localeManagerProvider) {
    return new SettingsViewModel_Factory(appContextProvider, securityRepositoryProvider, securityPreferencesProvider, userPreferencesProvider, nodeApiProvider, userApiProvider, versionApiProvider, appVersionProvider, nodeConfigRepositoryProvider, serverRepositoryProvider, generateServerCredentialsUseCaseProvider, cacheCleanerProvider, authSessionCoordinatorProvider, connectionStatusProvider, wifiInfoProvider, investorApiProvider, userDeviceApiProvider, localeManagerProvider);
  }

  // Direct construction path that takes already-resolved dependencies, so callers holding them
  // need no Provider wrappers. Arguments pass through unchanged and in the same order.
  public static SettingsViewModel newInstance(Context appContext,
      SecurityRepository securityRepository, SecurityPreferences securityPreferences,
      UserPreferences userPreferences, NodeApi nodeApi, UserApi userApi, VersionApi versionApi,
      AppVersionProvider appVersionProvider, NodeConfigRepository nodeConfigRepository,
      ServerRepository serverRepository,
      GenerateServerCredentialsUseCase generateServerCredentialsUseCase, CacheCleaner cacheCleaner,
      AuthSessionCoordinator authSessionCoordinator, ConnectionStatusProvider connectionStatusProvider,
      WifiInfoProvider wifiInfoProvider, InvestorCabinetApi investorApi,
      UserDeviceApi userDeviceApi, LocaleManager localeManager) {
    // Each argument maps one-to-one onto the SettingsViewModel constructor parameter in the same
    // position. Reordering them would send values to the wrong parameters wherever their types
    // allow it.
    return new SettingsViewModel(appContext, securityRepository, securityPreferences, userPreferences, nodeApi, userApi, versionApi, appVersionProvider, nodeConfigRepository, serverRepository, generateServerCredentialsUseCase, cacheCleaner, authSessionCoordinator, connectionStatusProvider, wifiInfoProvider, investorApi, userDeviceApi, localeManager);
  }
}
