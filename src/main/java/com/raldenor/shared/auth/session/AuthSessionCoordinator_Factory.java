/*
 * Creates AuthSessionCoordinator for Dagger from one SessionGateway provider. The gateway is
 * resolved on each get() call rather than when the factory is built, and newInstance lets a caller
 * that already holds a gateway skip the provider.
 */
package com.raldenor.shared.auth.session;

import com.raldenor.shared.auth.gateway.SessionGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthSessionCoordinator_Factory implements Factory<AuthSessionCoordinator> {
  private final Provider<SessionGateway> sessionGatewayProvider;

  public AuthSessionCoordinator_Factory(Provider<SessionGateway> sessionGatewayProvider) {
    this.sessionGatewayProvider = sessionGatewayProvider;
  }

  @Override
  public AuthSessionCoordinator get() {
    // Returns a new coordinator on every call.
    return newInstance(sessionGatewayProvider.get());
  }

  public static AuthSessionCoordinator_Factory create(
      Provider<SessionGateway> sessionGatewayProvider) {
    return new AuthSessionCoordinator_Factory(sessionGatewayProvider);
  }

  public static AuthSessionCoordinator newInstance(SessionGateway sessionGateway) {
    return new AuthSessionCoordinator(sessionGateway);
  }
}
