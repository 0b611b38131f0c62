/*
 * Builds UpgradePositionViewModel for Dagger from an InvestorCabinetRepository and a
 * SavedStateHandle, each drawn from its own Provider stored at construction.
 */
package com.raldenor.feature.investor_cabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.InvestorCabinetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpgradePositionViewModel_Factory implements Factory<UpgradePositionViewModel> {
  private final Provider<InvestorCabinetRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public UpgradePositionViewModel_Factory(Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public UpgradePositionViewModel get() {
    // Java evaluates arguments left to right, so the repository provider is queried before the
    // handle provider; both are asked again on every call, with no caching.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static UpgradePositionViewModel_Factory create(
      Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new UpgradePositionViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold both dependencies.
   */
  public static UpgradePositionViewModel newInstance(InvestorCabinetRepository repository,
      SavedStateHandle savedStateHandle) {
    return new UpgradePositionViewModel(repository, savedStateHandle);
  }
}
