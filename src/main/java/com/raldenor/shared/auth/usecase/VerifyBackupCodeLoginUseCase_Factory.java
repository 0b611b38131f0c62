/*
 * Supplies VerifyBackupCodeLoginUseCase to Dagger from an AuthGateway provider; the gateway is
 * requested only inside get(), and each call there produces a new use case.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.AuthGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerifyBackupCodeLoginUseCase_Factory implements Factory<VerifyBackupCodeLoginUseCase> {
  private final Provider<AuthGateway> authGatewayProvider;

  public VerifyBackupCodeLoginUseCase_Factory(Provider<AuthGateway> authGatewayProvider) {
    this.authGatewayProvider = authGatewayProvider;
  }

  @Override
  public VerifyBackupCodeLoginUseCase get() {
    return newInstance(authGatewayProvider.get());
  }

  public static VerifyBackupCodeLoginUseCase_Factory create(
      Provider<AuthGateway> authGatewayProvider) {
    return new VerifyBackupCodeLoginUseCase_Factory(authGatewayProvider);
  }

  /**
   * Sole call site of the use case constructor, reached from get() and usable directly when an
   * AuthGateway is already available.
   */
  public static VerifyBackupCodeLoginUseCase newInstance(AuthGateway authGateway) {
    return new VerifyBackupCodeLoginUseCase(authGateway);
  }
}
