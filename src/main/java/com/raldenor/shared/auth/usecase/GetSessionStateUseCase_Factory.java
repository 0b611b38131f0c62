/*
 * Supplies GetSessionStateUseCase to Dagger from a SessionGateway provider; the factory holds only
 * that provider and resolves it again for each instance it builds.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.SessionGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSessionStateUseCase_Factory implements Factory<GetSessionStateUseCase> {
  private final Provider<SessionGateway> sessionGatewayProvider;

  public GetSessionStateUseCase_Factory(Provider<SessionGateway> sessionGatewayProvider) {
    this.sessionGatewayProvider = sessionGatewayProvider;
  }

  @Override
  public GetSessionStateUseCase get() {
    return newInstance(sessionGatewayProvider.get());
  }

  public static GetSessionStateUseCase_Factory create(
      Provider<SessionGateway> sessionGatewayProvider) {
    return new GetSessionStateUseCase_Factory(sessionGatewayProvider);
  }

  /**
   * Shared by get() and by callers with a resolved SessionGateway, so a change to the use case
   * constructor only needs to be matched here.
   */
  public static GetSessionStateUseCase newInstance(SessionGateway sessionGateway) {
    return new GetSessionStateUseCase(sessionGateway);
  }
}
