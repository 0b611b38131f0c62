/*
 * Builds MessagingWebSocketClient from a TokenProvider, a WebSocket ticket provider and a banner
 * manager. All three are fetched from their providers when get() runs. InboxViewModel_Factory
 * takes a provider of this same client type, so the binding around this factory decides how many
 * client objects exist.
 */
package com.raldenor.feature.inbox;

import com.raldenor.core.common.messaging.BannerManager;
import com.raldenor.core.network.auth.TokenProvider;
import com.raldenor.core.network.websocket.WsTicketProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessagingWebSocketClient_Factory implements Factory<MessagingWebSocketClient> {
  /**
   * The field is named tokenProvider but holds a Provider of TokenProvider. Calling get() on it
   * yields the TokenProvider itself.
   */
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<WsTicketProvider> wsTicketProvider;

  private final Provider<BannerManager> bannerManagerProvider;

  public MessagingWebSocketClient_Factory(Provider<TokenProvider> tokenProvider,
      Provider<WsTicketProvider> wsTicketProvider, Provider<BannerManager> bannerManagerProvider) {
    this.tokenProvider = tokenProvider;
    this.wsTicketProvider = wsTicketProvider;
    this.bannerManagerProvider = bannerManagerProvider;
  }

  @Override
  public MessagingWebSocketClient get() {
    // Each call resolves all three providers and constructs a new client. Nothing here caches the
    // result.
    return newInstance(tokenProvider.get(), wsTicketProvider.get(), bannerManagerProvider.get());
  }

  public static MessagingWebSocketClient_Factory create(Provider<TokenProvider> tokenProvider,
      Provider<WsTicketProvider> wsTicketProvider, Provider<BannerManager> bannerManagerProvider) {
    return new MessagingWebSocketClient_Factory(tokenProvider, wsTicketProvider, bannerManagerProvider);
  }

  /**
   * Argument order follows the client constructor: token source, ticket provider, banner manager.
   */
  public static MessagingWebSocketClient newInstance(TokenProvider tokenProvider,
      WsTicketProvider wsTicketProvider, BannerManager bannerManager) {
    return new MessagingWebSocketClient(tokenProvider, wsTicketProvider, bannerManager);
  }
}
