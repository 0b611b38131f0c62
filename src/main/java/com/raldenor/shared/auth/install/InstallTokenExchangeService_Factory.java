/*
 * Builds InstallTokenExchangeService for Dagger from an AuthNetworkClient provider and a
 * TokenStore provider, resolving both only when get() is called. create wraps the constructor, and
 * newInstance is the single call site of the service constructor, for callers that already hold
 * both dependencies.
 */
package com.raldenor.shared.auth.install;

import com.raldenor.shared.network.auth.AuthNetworkClient;
import com.raldenor.shared.storage.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InstallTokenExchangeService_Factory implements Factory<InstallTokenExchangeService> {
  private final Provider<AuthNetworkClient> networkClientProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public InstallTokenExchangeService_Factory(Provider<AuthNetworkClient> networkClientProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.networkClientProvider = networkClientProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public InstallTokenExchangeService get() {
    // Each call resolves the network client before the token store and returns a new service.
    return newInstance(networkClientProvider.get(), tokenStoreProvider.get());
  }

  public static InstallTokenExchangeService_Factory create(
      Provider<AuthNetworkClient> networkClientProvider, Provider<TokenStore> tokenStoreProvider) {
    return new InstallTokenExchangeService_Factory(networkClientProvider, tokenStoreProvider);
  }

  public static InstallTokenExchangeService newInstance(AuthNetworkClient networkClient,
      TokenStore tokenStore) {
    return new InstallTokenExchangeService(networkClient, tokenStore);
  }
}
