/*
 * Builds WalletRepositoryImpl objects for Dagger, taking the WalletApi from an injected provider
 * instead of holding the API itself.
 */
package com.raldenor.core.data.repository;

import com.raldenor.core.network.api.WalletApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletRepositoryImpl_Factory implements Factory<WalletRepositoryImpl> {
  private final Provider<WalletApi> walletApiProvider;

  public WalletRepositoryImpl_Factory(Provider<WalletApi> walletApiProvider) {
    this.walletApiProvider = walletApiProvider;
  }

  @Override
  public WalletRepositoryImpl get() {
    // The provider is resolved on every call, so each get() returns a new repository; whether they
    // share one WalletApi depends on that provider's scope.
    return newInstance(walletApiProvider.get());
  }

  public static WalletRepositoryImpl_Factory create(Provider<WalletApi> walletApiProvider) {
    return new WalletRepositoryImpl_Factory(walletApiProvider);
  }

  public static WalletRepositoryImpl newInstance(WalletApi walletApi) {
    return new WalletRepositoryImpl(walletApi);
  }
}
