/*
 * Creates SharedTokenStoreAdapter from a TokenProvider and SecurityPreferences, both held as
 * Providers until get runs. get resolves them in that order and passes them to newInstance, which
 * runs the constructor.
 */
package com.raldenor.core.data.auth.shared;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.network.auth.TokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedTokenStoreAdapter_Factory implements Factory<SharedTokenStoreAdapter> {
  /**
   * The field is named tokenProvider but holds a Provider of TokenProvider; calling get on it
   * yields the TokenProvider that the adapter receives.
   */
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  public SharedTokenStoreAdapter_Factory(Provider<TokenProvider> tokenProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    this.tokenProvider = tokenProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
  }

  @Override
  public SharedTokenStoreAdapter get() {
    // The TokenProvider is resolved before SecurityPreferences on every call, and each call
    // returns a new adapter.
    return newInstance(tokenProvider.get(), securityPreferencesProvider.get());
  }

  public static SharedTokenStoreAdapter_Factory create(Provider<TokenProvider> tokenProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    return new SharedTokenStoreAdapter_Factory(tokenProvider, securityPreferencesProvider);
  }

  public static SharedTokenStoreAdapter newInstance(TokenProvider tokenProvider,
      SecurityPreferences securityPreferences) {
    return new SharedTokenStoreAdapter(tokenProvider, securityPreferences);
  }
}
