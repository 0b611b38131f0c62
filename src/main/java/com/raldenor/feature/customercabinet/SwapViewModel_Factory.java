/*
 * Creates SwapViewModel instances for Dagger from three providers: a SavedStateHandle, a
 * SwapRepository and a MoneyHubRepository. get() takes one value from each provider and passes
 * them, in that order, to newInstance, which calls the constructor. create() is a static shortcut
 * that wraps the same providers in a new factory.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.MoneyHubRepository;
import com.raldenor.core.data.repository.SwapRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SwapViewModel_Factory implements Factory<SwapViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SwapRepository> swapRepositoryProvider;

  private final Provider<MoneyHubRepository> moneyHubRepositoryProvider;

  public SwapViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SwapRepository> swapRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.swapRepositoryProvider = swapRepositoryProvider;
    this.moneyHubRepositoryProvider = moneyHubRepositoryProvider;
  }

  @Override
  public SwapViewModel get() {
    // Each call reads all three providers again, so every get() yields a separate view model. Any
    // sharing of the repositories comes from their provider bindings.
    return newInstance(savedStateHandleProvider.get(), swapRepositoryProvider.get(), moneyHubRepositoryProvider.get());
  }

  public static SwapViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SwapRepository> swapRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider) {
    return new SwapViewModel_Factory(savedStateHandleProvider, swapRepositoryProvider, moneyHubRepositoryProvider);
  }

  /**
   * Argument order must match the SwapViewModel constructor: saved state first, then the swap
   * repository, then the money hub repository.
   */
  public static SwapViewModel newInstance(SavedStateHandle savedStateHandle,
      SwapRepository swapRepository, MoneyHubRepository moneyHubRepository) {
    return new SwapViewModel(savedStateHandle, swapRepository, moneyHubRepository);
  }
}
