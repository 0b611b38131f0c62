/*
 * Creates SessionGatewayAdapter from a TokenStore and a SessionExpiredNotifier, both held as
 * Providers until get runs. get resolves the two and passes them to newInstance, which runs the
 * constructor. The two parameters have distinct types, so the compiler rejects any swap in their
 * order.
 */
package com.raldenor.core.data.auth.shared;

import com.raldenor.core.network.auth.SessionExpiredNotifier;
import com.raldenor.shared.storage.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionGatewayAdapter_Factory implements Factory<SessionGatewayAdapter> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider;

  public SessionGatewayAdapter_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.sessionExpiredNotifierProvider = sessionExpiredNotifierProvider;
  }

  @Override
  public SessionGatewayAdapter get() {
    // The TokenStore is resolved before the notifier, because arguments are evaluated left to
    // right. Each call builds a new adapter.
    return newInstance(tokenStoreProvider.get(), sessionExpiredNotifierProvider.get());
  }

  public static SessionGatewayAdapter_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider) {
    return new SessionGatewayAdapter_Factory(tokenStoreProvider, sessionExpiredNotifierProvider);
  }

  public static SessionGatewayAdapter newInstance(TokenStore tokenStore,
      SessionExpiredNotifier sessionExpiredNotifier) {
    return new SessionGatewayAdapter(tokenStore, sessionExpiredNotifier);
  }
}
