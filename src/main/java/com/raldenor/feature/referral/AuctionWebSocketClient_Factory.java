/*
 * Builds AuctionWebSocketClient instances for Dagger. The factory holds two providers. On each
 * get(), it pulls a TokenProvider and a WsTicketProvider from them and passes both to the client
 * constructor through newInstance.
 */
package com.raldenor.feature.referral;

import com.raldenor.core.network.auth.TokenProvider;
import com.raldenor.core.network.websocket.WsTicketProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuctionWebSocketClient_Factory implements Factory<AuctionWebSocketClient> {
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<WsTicketProvider> wsTicketProvider;

  public AuctionWebSocketClient_Factory(Provider<TokenProvider> tokenProvider,
      Provider<WsTicketProvider> wsTicketProvider) {
    this.tokenProvider = tokenProvider;
    this.wsTicketProvider = wsTicketProvider;
  }

  @Override
  public AuctionWebSocketClient get() {
    // The providers are resolved here rather than in the constructor, so neither dependency is
    // obtained until a client is actually requested.
    return newInstance(tokenProvider.get(), wsTicketProvider.get());
  }

  public static AuctionWebSocketClient_Factory create(Provider<TokenProvider> tokenProvider,
      Provider<WsTicketProvider> wsTicketProvider) {
    return new AuctionWebSocketClient_Factory(tokenProvider, wsTicketProvider);
  }

  public static AuctionWebSocketClient newInstance(TokenProvider tokenProvider,
      WsTicketProvider wsTicketProvider) {
    return new AuctionWebSocketClient(tokenProvider, wsTicketProvider);
  }
}
