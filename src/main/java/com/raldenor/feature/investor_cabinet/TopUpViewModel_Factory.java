/*
 * Builds TopUpViewModel for Dagger: get takes an InvestorCabinetRepository from the stored
 * provider and passes it to newInstance, which calls the constructor directly.
 */
package com.raldenor.feature.investor_cabinet;

import com.raldenor.core.data.repository.InvestorCabinetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopUpViewModel_Factory implements Factory<TopUpViewModel> {
  private final Provider<InvestorCabinetRepository> repositoryProvider;

  public TopUpViewModel_Factory(Provider<InvestorCabinetRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TopUpViewModel get() {
    // Each call asks the provider again and makes a new view model; nothing is cached here.
    return newInstance(repositoryProvider.get());
  }

  public static TopUpViewModel_Factory create(Provider<InvestorCabinetRepository> repositoryProvider) {
    return new TopUpViewModel_Factory(repositoryProvider);
  }

  public static TopUpViewModel newInstance(InvestorCabinetRepository repository) {
    return new TopUpViewModel(repository);
  }
}
