/*
 * Supplies RegisterUseCase to Dagger, keeping an AuthGateway provider and calling it once for each
 * use case that get() builds.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.AuthGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterUseCase_Factory implements Factory<RegisterUseCase> {
  private final Provider<AuthGateway> authGatewayProvider;

  public RegisterUseCase_Factory(Provider<AuthGateway> authGatewayProvider) {
    this.authGatewayProvider = authGatewayProvider;
  }

  @Override
  public RegisterUseCase get() {
    return newInstance(authGatewayProvider.get());
  }

  public static RegisterUseCase_Factory create(Provider<AuthGateway> authGatewayProvider) {
    return new RegisterUseCase_Factory(authGatewayProvider);
  }

  /**
   * Lets a caller with a resolved AuthGateway build the use case without a provider; get() routes
   * through it too.
   */
  public static RegisterUseCase newInstance(AuthGateway authGateway) {
    return new RegisterUseCase(authGateway);
  }
}
