/*
 * Builds SupportMessagingWebSocketClient instances for injection from two providers, one for a
 * TokenProvider and one for a WsTicketProvider. Each get resolves both providers, token first, and
 * passes them to newInstance, which calls the client constructor. create is a static alias for the
 * constructor.
 */
package com.raldenor.feature.support;

import com.raldenor.core.network.auth.TokenProvider;
import com.raldenor.core.network.websocket.WsTicketProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupportMessagingWebSocketClient_Factory implements Factory<SupportMessagingWebSocketClient> {
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<WsTicketProvider> wsTicketProvider;

  public SupportMessagingWebSocketClient_Factory(Provider<TokenProvider> tokenProvider,
      Provider<WsTicketProvider> wsTicketProvider) {
    this.tokenProvider = tokenProvider;
    this.wsTicketProvider = wsTicketProvider;
  }

  @Override
  public SupportMessagingWebSocketClient get() {
    // This factory keeps no instance, so each call yields a separate client.
    return newInstance(tokenProvider.get(), wsTicketProvider.get());
  }

  public static SupportMessagingWebSocketClient_Factory create(
      Provider<TokenProvider> tokenProvider, Provider<WsTicketProvider> wsTicketProvider) {
    return new SupportMessagingWebSocketClient_Factory(tokenProvider, wsTicketProvider);
  }

  public static SupportMessagingWebSocketClient newInstance(TokenProvider tokenProvider,
      WsTicketProvider wsTicketProvider) {
    return new SupportMessagingWebSocketClient(tokenProvider, wsTicketProvider);
  }
}
