/*
 * Supplies VerifyTwoFactorLoginUseCase to Dagger, holding one AuthGateway provider that is
 * resolved again for each instance get() creates.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.AuthGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerifyTwoFactorLoginUseCase_Factory implements Factory<VerifyTwoFactorLoginUseCase> {
  private final Provider<AuthGateway> authGatewayProvider;

  public VerifyTwoFactorLoginUseCase_Factory(Provider<AuthGateway> authGatewayProvider) {
    this.authGatewayProvider = authGatewayProvider;
  }

  @Override
  public VerifyTwoFactorLoginUseCase get() {
    return newInstance(authGatewayProvider.get());
  }

  /**
   * Returns a new factory around the given provider without calling it, so nothing is resolved
   * when the factory is wired.
   */
  public static VerifyTwoFactorLoginUseCase_Factory create(
      Provider<AuthGateway> authGatewayProvider) {
    return new VerifyTwoFactorLoginUseCase_Factory(authGatewayProvider);
  }

  public static VerifyTwoFactorLoginUseCase newInstance(AuthGateway authGateway) {
    return new VerifyTwoFactorLoginUseCase(authGateway);
  }
}
