/*
 * Builds ProfileViewModel instances for Dagger from six providers that the constructor stores. get
 * pulls one value from each provider and passes them to newInstance, which calls the
 * ProfileViewModel constructor. create is a static shortcut to this factory's constructor. Each
 * get call asks every provider again, so whether the repositories, preferences, locale manager,
 * device API and context are shared or fresh depends on how those providers are scoped, not on
 * this class.
 */
package com.raldenor.feature.profile;

import android.content.Context;

import com.raldenor.core.common.locale.LocaleManager;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.data.repository.MoneyHubRepository;
import com.raldenor.core.network.api.UserDeviceApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<MoneyHubRepository> moneyHubRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<UserDeviceApi> userDeviceApiProvider;

  private final Provider<Context> contextProvider;

  public ProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<LocaleManager> localeManagerProvider, Provider<UserDeviceApi> userDeviceApiProvider,
      Provider<Context> contextProvider) {
    // The providers are only stored here, not called, so no dependency is resolved until get runs.
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.moneyHubRepositoryProvider = moneyHubRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.localeManagerProvider = localeManagerProvider;
    this.userDeviceApiProvider = userDeviceApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Builds a new ProfileViewModel on each call and caches nothing, so a caller that needs a
    // single instance must keep the one it gets.
    return newInstance(profileRepositoryProvider.get(), moneyHubRepositoryProvider.get(), userPreferencesProvider.get(), localeManagerProvider.get(), userDeviceApiProvider.get(), contextProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<LocaleManager> localeManagerProvider, Provider<UserDeviceApi> userDeviceApiProvider,
      Provider<Context> contextProvider) {
    return new ProfileViewModel_Factory(profileRepositoryProvider, moneyHubRepositoryProvider, userPreferencesProvider, localeManagerProvider, userDeviceApiProvider, contextProvider);
  }

  public static ProfileViewModel newInstance(ProfileRepository profileRepository,
      MoneyHubRepository moneyHubRepository, UserPreferences userPreferences,
      LocaleManager localeManager, UserDeviceApi userDeviceApi, Context context) {
    // Because newInstance is static, a caller that already holds all six dependencies can build a
    // ProfileViewModel without wrapping them in providers.
    return new ProfileViewModel(profileRepository, moneyHubRepository, userPreferences, localeManager, userDeviceApi, context);
  }
}
