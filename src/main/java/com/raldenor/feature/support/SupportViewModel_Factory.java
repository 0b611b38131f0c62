/*
 * Builds SupportViewModel instances for injection from providers of the support repository, the
 * security preferences and the context API. The constructor, or create, stores the three
 * providers. Each get resolves them in that order and hands the results to newInstance, which
 * calls the SupportViewModel constructor.
 */
package com.raldenor.feature.support;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.network.api.ContextApi;
import com.raldenor.domain.support.repository.SupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupportViewModel_Factory implements Factory<SupportViewModel> {
  private final Provider<SupportRepository> repositoryProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<ContextApi> contextApiProvider;

  public SupportViewModel_Factory(Provider<SupportRepository> repositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<ContextApi> contextApiProvider) {
    this.repositoryProvider = repositoryProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.contextApiProvider = contextApiProvider;
  }

  @Override
  public SupportViewModel get() {
    // No instance is kept, so each call builds a new view model; the repository, preferences and
    // API may still be shared, depending on each provider's scope.
    return newInstance(repositoryProvider.get(), securityPreferencesProvider.get(), contextApiProvider.get());
  }

  public static SupportViewModel_Factory create(Provider<SupportRepository> repositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<ContextApi> contextApiProvider) {
    return new SupportViewModel_Factory(repositoryProvider, securityPreferencesProvider, contextApiProvider);
  }

  public static SupportViewModel newInstance(SupportRepository repository,
      SecurityPreferences securityPreferences, ContextApi contextApi) {
    return new SupportViewModel(repository, securityPreferences, contextApi);
  }
}
