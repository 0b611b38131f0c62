/*
 * Builds a DevicesRepositoryImpl from a devices API client and a TokenProvider. The constructor
 * and create() only store the two providers. Both providers are resolved when get() runs, and each
 * call constructs a new repository.
 */
package com.raldenor.feature.devices.data;

import com.raldenor.core.network.api.DevicesApi;
import com.raldenor.core.network.auth.TokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DevicesRepositoryImpl_Factory implements Factory<DevicesRepositoryImpl> {
  private final Provider<DevicesApi> apiProvider;

  private final Provider<TokenProvider> tokenProvider;

  public DevicesRepositoryImpl_Factory(Provider<DevicesApi> apiProvider,
      Provider<TokenProvider> tokenProvider) {
    this.apiProvider = apiProvider;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public DevicesRepositoryImpl get() {
    // Resolves the API provider before the token provider. If either get() throws, no repository
    // is built.
    return newInstance(apiProvider.get(), tokenProvider.get());
  }

  public static DevicesRepositoryImpl_Factory create(Provider<DevicesApi> apiProvider,
      Provider<TokenProvider> tokenProvider) {
    return new DevicesRepositoryImpl_Factory(apiProvider, tokenProvider);
  }

  /**
   * Builds the repository without providers for a caller that already holds concrete instances.
   * Argument order mirrors the repository constructor.
   */
  public static DevicesRepositoryImpl newInstance(DevicesApi api, TokenProvider tokenProvider) {
    return new DevicesRepositoryImpl(api, tokenProvider);
  }
}
