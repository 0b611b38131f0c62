/*
 * Supplies LoginUseCase to Dagger, wrapping an AuthGateway provider that is queried once per get()
 * call.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.AuthGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginUseCase_Factory implements Factory<LoginUseCase> {
  private final Provider<AuthGateway> authGatewayProvider;

  public LoginUseCase_Factory(Provider<AuthGateway> authGatewayProvider) {
    this.authGatewayProvider = authGatewayProvider;
  }

  @Override
  public LoginUseCase get() {
    return newInstance(authGatewayProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it keeps no registry, so each call yields a
   * separate factory.
   */
  public static LoginUseCase_Factory create(Provider<AuthGateway> authGatewayProvider) {
    return new LoginUseCase_Factory(authGatewayProvider);
  }

  public static LoginUseCase newInstance(AuthGateway authGateway) {
    return new LoginUseCase(authGateway);
  }
}
