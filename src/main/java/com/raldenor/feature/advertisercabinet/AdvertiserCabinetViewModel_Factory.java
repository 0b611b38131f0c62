/*
 * Builds AdvertiserCabinetViewModel for Dagger from four providers: a Context, an
 * AdvertiserCabinetRepository, UserPreferences and a NetworkPulseRepository. The providers are
 * only stored until get() is called, and then one value is pulled from each and passed to
 * newInstance. The view model takes the repository only through its interface type, so whichever
 * implementation is bound to AdvertiserCabinetRepository is what it gets.
 */
package com.raldenor.feature.advertisercabinet;

import android.content.Context;

import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.data.repository.NetworkPulseRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdvertiserCabinetViewModel_Factory implements Factory<AdvertiserCabinetViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AdvertiserCabinetRepository> repositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NetworkPulseRepository> networkPulseRepositoryProvider;

  public AdvertiserCabinetViewModel_Factory(Provider<Context> contextProvider,
      Provider<AdvertiserCabinetRepository> repositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.networkPulseRepositoryProvider = networkPulseRepositoryProvider;
  }

  @Override
  public AdvertiserCabinetViewModel get() {
    // Pulls one value from each provider on every call, in the constructor's parameter order:
    // context, repository, preferences, network pulse repository.
    return newInstance(contextProvider.get(), repositoryProvider.get(), userPreferencesProvider.get(), networkPulseRepositoryProvider.get());
  }

  /**
   * Just wraps the given providers, so nothing is read from them here.
   */
  public static AdvertiserCabinetViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AdvertiserCabinetRepository> repositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider) {
    return new AdvertiserCabinetViewModel_Factory(contextProvider, repositoryProvider, userPreferencesProvider, networkPulseRepositoryProvider);
  }

  /**
   * Skips the providers and calls the view model constructor directly with ready values.
   */
  public static AdvertiserCabinetViewModel newInstance(Context context,
      AdvertiserCabinetRepository repository, UserPreferences userPreferences,
      NetworkPulseRepository networkPulseRepository) {
    return new AdvertiserCabinetViewModel(context, repository, userPreferences, networkPulseRepository);
  }
}
