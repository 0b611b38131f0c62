/*
 * Builds HelpCenterViewModel instances for Dagger from two providers, one for a SupportRepository
 * and one for a LocaleManager. Both are resolved again on each get call and passed to newInstance,
 * so each call yields a new view model.
 */
package com.raldenor.feature.support.helpcenter;

import com.raldenor.core.common.locale.LocaleManager;
import com.raldenor.domain.support.repository.SupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpCenterViewModel_Factory implements Factory<HelpCenterViewModel> {
  private final Provider<SupportRepository> repositoryProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  /**
   * Only stores the providers, and neither is resolved here; lookups wait until get runs.
   */
  public HelpCenterViewModel_Factory(Provider<SupportRepository> repositoryProvider,
      Provider<LocaleManager> localeManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.localeManagerProvider = localeManagerProvider;
  }

  @Override
  public HelpCenterViewModel get() {
    // Argument order matters here: newInstance and the constructor take the repository first and
    // the locale manager second.
    return newInstance(repositoryProvider.get(), localeManagerProvider.get());
  }

  public static HelpCenterViewModel_Factory create(Provider<SupportRepository> repositoryProvider,
      Provider<LocaleManager> localeManagerProvider) {
    return new HelpCenterViewModel_Factory(repositoryProvider, localeManagerProvider);
  }

  /**
   * This is a plain constructor call that can be used without any provider.
   */
  public static HelpCenterViewModel newInstance(SupportRepository repository,
      LocaleManager localeManager) {
    return new HelpCenterViewModel(repository, localeManager);
  }
}
