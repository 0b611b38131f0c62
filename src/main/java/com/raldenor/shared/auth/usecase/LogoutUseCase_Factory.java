/*
 * Supplies LogoutUseCase to Dagger from two providers, one for AuthGateway and one for
 * SessionGateway, resolved only when get() runs. newInstance holds the single constructor call and
 * is used by get() and by callers that already have both gateways.
 */
package com.raldenor.shared.auth.usecase;

import com.raldenor.shared.auth.gateway.AuthGateway;
import com.raldenor.shared.auth.gateway.SessionGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogoutUseCase_Factory implements Factory<LogoutUseCase> {
  private final Provider<AuthGateway> authGatewayProvider;

  private final Provider<SessionGateway> sessionGatewayProvider;

  public LogoutUseCase_Factory(Provider<AuthGateway> authGatewayProvider,
      Provider<SessionGateway> sessionGatewayProvider) {
    this.authGatewayProvider = authGatewayProvider;
    this.sessionGatewayProvider = sessionGatewayProvider;
  }

  @Override
  public LogoutUseCase get() {
    // The AuthGateway provider is queried before the SessionGateway provider because arguments are
    // evaluated left to right; each call yields a new use case.
    return newInstance(authGatewayProvider.get(), sessionGatewayProvider.get());
  }

  public static LogoutUseCase_Factory create(Provider<AuthGateway> authGatewayProvider,
      Provider<SessionGateway> sessionGatewayProvider) {
    return new LogoutUseCase_Factory(authGatewayProvider, sessionGatewayProvider);
  }

  public static LogoutUseCase newInstance(AuthGateway authGateway, SessionGateway sessionGateway) {
    return new LogoutUseCase(authGateway, sessionGateway);
  }
}
