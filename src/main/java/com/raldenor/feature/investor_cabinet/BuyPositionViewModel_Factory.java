/*
 * Creates BuyPositionViewModel for Dagger from an InvestorCabinetRepository provider and a
 * SavedStateHandle provider. get() resolves both in constructor order and forwards them to
 * newInstance(); create() only stores the providers.
 */
package com.raldenor.feature.investor_cabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.InvestorCabinetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BuyPositionViewModel_Factory implements Factory<BuyPositionViewModel> {
  private final Provider<InvestorCabinetRepository> repositoryProvider;

  /**
   * The SavedStateHandle comes from a provider like any other dependency, so each view model gets
   * whatever handle that provider returns at the moment get() is called.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public BuyPositionViewModel_Factory(Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public BuyPositionViewModel get() {
    // A new BuyPositionViewModel is built on each call; nothing here caches it.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static BuyPositionViewModel_Factory create(
      Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new BuyPositionViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  /**
   * Can be called without providers when the caller already holds a repository and a handle.
   */
  public static BuyPositionViewModel newInstance(InvestorCabinetRepository repository,
      SavedStateHandle savedStateHandle) {
    return new BuyPositionViewModel(repository, savedStateHandle);
  }
}
