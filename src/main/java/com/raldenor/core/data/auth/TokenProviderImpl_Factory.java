/*
 * Creates TokenProviderImpl from SecurityPreferences, which is held as a Provider and fetched each
 * time get runs. newInstance lets code that already holds SecurityPreferences build the object
 * directly.
 */
package com.raldenor.core.data.auth;

import com.raldenor.core.data.datastore.SecurityPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenProviderImpl_Factory implements Factory<TokenProviderImpl> {
  private final Provider<SecurityPreferences> securityPreferencesProvider;

  public TokenProviderImpl_Factory(Provider<SecurityPreferences> securityPreferencesProvider) {
    this.securityPreferencesProvider = securityPreferencesProvider;
  }

  @Override
  public TokenProviderImpl get() {
    // Nothing is cached: every call resolves SecurityPreferences again and returns a new
    // TokenProviderImpl.
    return newInstance(securityPreferencesProvider.get());
  }

  public static TokenProviderImpl_Factory create(
      Provider<SecurityPreferences> securityPreferencesProvider) {
    return new TokenProviderImpl_Factory(securityPreferencesProvider);
  }

  public static TokenProviderImpl newInstance(SecurityPreferences securityPreferences) {
    return new TokenProviderImpl(securityPreferences);
  }
}
