/*
 * Creates TransferHistoryViewModel instances for Dagger from a SavedStateHandle provider and a
 * WalletRepository provider. get() takes one value from each and passes them to newInstance, which
 * calls the constructor. create() only wraps the two providers in a new factory.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransferHistoryViewModel_Factory implements Factory<TransferHistoryViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  public TransferHistoryViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public TransferHistoryViewModel get() {
    // The saved state comes first, then the repository, as the constructor requires. Providers are
    // read on every call, so each get() yields a new view model.
    return newInstance(savedStateHandleProvider.get(), walletRepositoryProvider.get());
  }

  public static TransferHistoryViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new TransferHistoryViewModel_Factory(savedStateHandleProvider, walletRepositoryProvider);
  }

  /**
   * Builds directly from dependencies already in hand, without any providers.
   */
  public static TransferHistoryViewModel newInstance(SavedStateHandle savedStateHandle,
      WalletRepository walletRepository) {
    return new TransferHistoryViewModel(savedStateHandle, walletRepository);
  }
}
