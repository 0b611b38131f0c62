/*
 * Supplies GetOAuthProvidersUseCase to Dagger, building a new use case on each get() call around
 * an AuthGateway taken from the stored provider.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.AuthGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetOAuthProvidersUseCase_Factory implements Factory<GetOAuthProvidersUseCase> {
  private final Provider<AuthGateway> authGatewayProvider;

  public GetOAuthProvidersUseCase_Factory(Provider<AuthGateway> authGatewayProvider) {
    this.authGatewayProvider = authGatewayProvider;
  }

  @Override
  public GetOAuthProvidersUseCase get() {
    return newInstance(authGatewayProvider.get());
  }

  public static GetOAuthProvidersUseCase_Factory create(
      Provider<AuthGateway> authGatewayProvider) {
    return new GetOAuthProvidersUseCase_Factory(authGatewayProvider);
  }

  /**
   * Direct path for callers that already hold an AuthGateway; get() also goes through here, so the
   * constructor call lives in one place.
   */
  public static GetOAuthProvidersUseCase newInstance(AuthGateway authGateway) {
    return new GetOAuthProvidersUseCase(authGateway);
  }
}
