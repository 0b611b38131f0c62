/*
 * Supplies LoginWithOAuthUseCase to Dagger from an AuthGateway provider, building a new use case
 * on every get() call.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.AuthGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginWithOAuthUseCase_Factory implements Factory<LoginWithOAuthUseCase> {
  private final Provider<AuthGateway> authGatewayProvider;

  public LoginWithOAuthUseCase_Factory(Provider<AuthGateway> authGatewayProvider) {
    this.authGatewayProvider = authGatewayProvider;
  }

  @Override
  public LoginWithOAuthUseCase get() {
    // The gateway is taken from the provider at call time, so constructing the factory never
    // requests an AuthGateway.
    return newInstance(authGatewayProvider.get());
  }

  public static LoginWithOAuthUseCase_Factory create(Provider<AuthGateway> authGatewayProvider) {
    return new LoginWithOAuthUseCase_Factory(authGatewayProvider);
  }

  public static LoginWithOAuthUseCase newInstance(AuthGateway authGateway) {
    return new LoginWithOAuthUseCase(authGateway);
  }
}
