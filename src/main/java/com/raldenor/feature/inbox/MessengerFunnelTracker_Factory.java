/*
 * Builds MessengerFunnelTracker from the application Context and a client-events API, resolving
 * both from their providers on each get(). The factories for ContactDirectoryViewModel and
 * InboxViewModel in this package each take a provider of this tracker type.
 */
package com.raldenor.feature.inbox;

import android.content.Context;

import com.raldenor.core.network.api.ClientEventsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessengerFunnelTracker_Factory implements Factory<MessengerFunnelTracker> {
  private final Provider<Context> appContextProvider;

  private final Provider<ClientEventsApi> apiProvider;

  public MessengerFunnelTracker_Factory(Provider<Context> appContextProvider,
      Provider<ClientEventsApi> apiProvider) {
    this.appContextProvider = appContextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public MessengerFunnelTracker get() {
    return newInstance(appContextProvider.get(), apiProvider.get());
  }

  public static MessengerFunnelTracker_Factory create(Provider<Context> appContextProvider,
      Provider<ClientEventsApi> apiProvider) {
    return new MessengerFunnelTracker_Factory(appContextProvider, apiProvider);
  }

  /**
   * Argument order matches the tracker constructor: context first, then the API.
   */
  public static MessengerFunnelTracker newInstance(Context appContext, ClientEventsApi api) {
    return new MessengerFunnelTracker(appContext, api);
  }
}
