/*
 * Supplies ObserveSessionExpiryUseCase to Dagger by wrapping a SessionGateway provider; each get()
 * resolves the gateway and returns a new use case.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.SessionGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ObserveSessionExpiryUseCase_Factory implements Factory<ObserveSessionExpiryUseCase> {
  private final Provider<SessionGateway> sessionGatewayProvider;

  public ObserveSessionExpiryUseCase_Factory(Provider<SessionGateway> sessionGatewayProvider) {
    this.sessionGatewayProvider = sessionGatewayProvider;
  }

  @Override
  public ObserveSessionExpiryUseCase get() {
    return newInstance(sessionGatewayProvider.get());
  }

  /**
   * Only wraps the constructor; the provider is stored, not called, so no gateway is requested
   * until get() and the factory can be built early.
   */
  public static ObserveSessionExpiryUseCase_Factory create(
      Provider<SessionGateway> sessionGatewayProvider) {
    return new ObserveSessionExpiryUseCase_Factory(sessionGatewayProvider);
  }

  public static ObserveSessionExpiryUseCase newInstance(SessionGateway sessionGateway) {
    return new ObserveSessionExpiryUseCase(sessionGateway);
  }
}
