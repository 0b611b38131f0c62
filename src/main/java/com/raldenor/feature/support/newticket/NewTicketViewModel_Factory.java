/*
 * Builds NewTicketViewModel instances for Dagger from two providers, one for a SupportRepository
 * and one for SecurityPreferences. Both are resolved again on each get call and passed to
 * newInstance, so each call yields a new view model.
 */
package com.raldenor.feature.support.newticket;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.domain.support.repository.SupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewTicketViewModel_Factory implements Factory<NewTicketViewModel> {
  private final Provider<SupportRepository> repositoryProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  /**
   * Only stores the providers, and neither is resolved here; lookups wait until get runs.
   */
  public NewTicketViewModel_Factory(Provider<SupportRepository> repositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    this.repositoryProvider = repositoryProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
  }

  @Override
  public NewTicketViewModel get() {
    // Argument order matters here: newInstance and the constructor take the repository first and
    // the security preferences second.
    return newInstance(repositoryProvider.get(), securityPreferencesProvider.get());
  }

  public static NewTicketViewModel_Factory create(Provider<SupportRepository> repositoryProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    return new NewTicketViewModel_Factory(repositoryProvider, securityPreferencesProvider);
  }

  /**
   * This is a plain constructor call that can be used without any provider, for example when
   * building the view model by hand.
   */
  public static NewTicketViewModel newInstance(SupportRepository repository,
      SecurityPreferences securityPreferences) {
    return new NewTicketViewModel(repository, securityPreferences);
  }
}
