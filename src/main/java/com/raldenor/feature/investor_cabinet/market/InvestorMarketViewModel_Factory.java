/*
 * Builds InvestorMarketViewModel instances for Dagger. create() only stores a repository provider
 * and a SavedStateHandle provider, so nothing is resolved at that point. Each get() resolves both
 * providers and hands the results to newInstance, which calls the view model constructor.
 */
package com.raldenor.feature.investor_cabinet.market;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.InvestorCabinetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvestorMarketViewModel_Factory implements Factory<InvestorMarketViewModel> {
  private final Provider<InvestorCabinetRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public InvestorMarketViewModel_Factory(
      Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public InvestorMarketViewModel get() {
    // Both providers are queried on every call, repository first, so each get() returns a new view
    // model. Whether the repository instance is shared depends on its binding's scope.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static InvestorMarketViewModel_Factory create(
      Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new InvestorMarketViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  public static InvestorMarketViewModel newInstance(InvestorCabinetRepository repository,
      SavedStateHandle savedStateHandle) {
    return new InvestorMarketViewModel(repository, savedStateHandle);
  }
}
