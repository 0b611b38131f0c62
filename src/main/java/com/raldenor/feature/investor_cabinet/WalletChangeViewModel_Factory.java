/*
 * Builds WalletChangeViewModel for Dagger: get pulls an InvestorCabinetRepository from the stored
 * provider and passes it to newInstance, which calls the constructor.
 */
package com.raldenor.feature.investor_cabinet;

import com.raldenor.core.data.repository.InvestorCabinetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletChangeViewModel_Factory implements Factory<WalletChangeViewModel> {
  private final Provider<InvestorCabinetRepository> repositoryProvider;

  public WalletChangeViewModel_Factory(Provider<InvestorCabinetRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WalletChangeViewModel get() {
    // Every call does a fresh provider lookup and makes a new view model; nothing is cached here.
    return newInstance(repositoryProvider.get());
  }

  /**
   * Only wraps the provider, which is not queried until get runs.
   */
  public static WalletChangeViewModel_Factory create(
      Provider<InvestorCabinetRepository> repositoryProvider) {
    return new WalletChangeViewModel_Factory(repositoryProvider);
  }

  public static WalletChangeViewModel newInstance(InvestorCabinetRepository repository) {
    return new WalletChangeViewModel(repository);
  }
}
