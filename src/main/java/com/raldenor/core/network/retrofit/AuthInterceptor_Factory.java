/*
 * Wires an AuthInterceptor for Dagger from three providers: tokens, device ids and the
 * session-expired notifier. The factory stores only the providers. get() resolves all three when
 * it is called and passes them to newInstance in that fixed order.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.auth.DeviceIdProvider;
import com.raldenor.core.network.auth.SessionExpiredNotifier;
import com.raldenor.core.network.auth.TokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  /**
   * The providers are kept unresolved, so nothing is fetched at wiring time. Each get() asks every
   * provider again and constructs a new AuthInterceptor.
   */
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<DeviceIdProvider> deviceIdProvider;

  private final Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider;

  public AuthInterceptor_Factory(Provider<TokenProvider> tokenProvider,
      Provider<DeviceIdProvider> deviceIdProvider,
      Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider) {
    this.tokenProvider = tokenProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.sessionExpiredNotifierProvider = sessionExpiredNotifierProvider;
  }

  @Override
  public AuthInterceptor get() {
    return newInstance(tokenProvider.get(), deviceIdProvider.get(), sessionExpiredNotifierProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<TokenProvider> tokenProvider,
      Provider<DeviceIdProvider> deviceIdProvider,
      Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider) {
    return new AuthInterceptor_Factory(tokenProvider, deviceIdProvider, sessionExpiredNotifierProvider);
  }

  /**
   * Static path for callers that already hold the three objects. The argument order must match the
   * AuthInterceptor constructor.
   */
  public static AuthInterceptor newInstance(TokenProvider tokenProvider,
      DeviceIdProvider deviceIdProvider, SessionExpiredNotifier sessionExpiredNotifier) {
    return new AuthInterceptor(tokenProvider, deviceIdProvider, sessionExpiredNotifier);
  }
}
