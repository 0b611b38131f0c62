/*
 * Produces UserIntegrityHelper instances that depend on the IntegrityTokenProvider from this same
 * package. The Provider is stored as given and queried on every get(), so the helper receives
 * whatever token-provider instance that binding supplies, possibly a new one each time.
 */
package com.raldenor.data.server.integrity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserIntegrityHelper_Factory implements Factory<UserIntegrityHelper> {
  private final Provider<IntegrityTokenProvider> integrityTokenProvider;

  public UserIntegrityHelper_Factory(Provider<IntegrityTokenProvider> integrityTokenProvider) {
    this.integrityTokenProvider = integrityTokenProvider;
  }

  @Override
  public UserIntegrityHelper get() {
    return newInstance(integrityTokenProvider.get());
  }

  public static UserIntegrityHelper_Factory create(
      Provider<IntegrityTokenProvider> integrityTokenProvider) {
    return new UserIntegrityHelper_Factory(integrityTokenProvider);
  }

  public static UserIntegrityHelper newInstance(IntegrityTokenProvider integrityTokenProvider) {
    return new UserIntegrityHelper(integrityTokenProvider);
  }
}
