/*
 * Creates TransferReceiptViewModel instances for Dagger from a WalletRepository provider and a
 * Context provider. get() reads both providers and passes the values to newInstance, which calls
 * the constructor. create() only wraps the providers in a new factory.
 */
package com.raldenor.feature.customercabinet;

import android.content.Context;

import com.raldenor.core.data.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransferReceiptViewModel_Factory implements Factory<TransferReceiptViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<Context> contextProvider;

  public TransferReceiptViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider,
      Provider<Context> contextProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TransferReceiptViewModel get() {
    // Unlike the other factories here, the repository comes before the context, matching this
    // constructor. Providers are read anew on each call.
    return newInstance(walletRepositoryProvider.get(), contextProvider.get());
  }

  public static TransferReceiptViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider, Provider<Context> contextProvider) {
    return new TransferReceiptViewModel_Factory(walletRepositoryProvider, contextProvider);
  }

  /**
   * Direct construction path for callers that already hold both dependencies.
   */
  public static TransferReceiptViewModel newInstance(WalletRepository walletRepository,
      Context context) {
    return new TransferReceiptViewModel(walletRepository, context);
  }
}
