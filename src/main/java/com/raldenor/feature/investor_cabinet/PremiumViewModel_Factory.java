/*
 * Creates PremiumViewModel for Dagger from a single InvestorCabinetRepository provider. get()
 * resolves it and passes it through newInstance(), which is the only code that calls the
 * constructor.
 */
package com.raldenor.feature.investor_cabinet;

import com.raldenor.core.data.repository.InvestorCabinetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PremiumViewModel_Factory implements Factory<PremiumViewModel> {
  private final Provider<InvestorCabinetRepository> repositoryProvider;

  public PremiumViewModel_Factory(Provider<InvestorCabinetRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PremiumViewModel get() {
    // The repository is resolved again on each call; whether premium and cabinet screens share it
    // depends on the provider's scope.
    return newInstance(repositoryProvider.get());
  }

  public static PremiumViewModel_Factory create(
      Provider<InvestorCabinetRepository> repositoryProvider) {
    return new PremiumViewModel_Factory(repositoryProvider);
  }

  /**
   * Usable without a provider when a repository is already at hand.
   */
  public static PremiumViewModel newInstance(InvestorCabinetRepository repository) {
    return new PremiumViewModel(repository);
  }
}
