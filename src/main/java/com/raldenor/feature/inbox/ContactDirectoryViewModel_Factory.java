/*
 * Creates ContactDirectoryViewModel instances from providers for the application Context, the
 * messaging API and the funnel tracker. The constructor and create() only capture the providers,
 * and nothing is resolved before get(). get() pulls one value from each provider in declaration
 * order and hands them to newInstance, which calls the view model constructor.
 */
package com.raldenor.feature.inbox;

import android.content.Context;

import com.raldenor.core.network.api.MessagingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactDirectoryViewModel_Factory implements Factory<ContactDirectoryViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  private final Provider<MessengerFunnelTracker> funnelTrackerProvider;

  public ContactDirectoryViewModel_Factory(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<MessengerFunnelTracker> funnelTrackerProvider) {
    this.appContextProvider = appContextProvider;
    this.messagingApiProvider = messagingApiProvider;
    this.funnelTrackerProvider = funnelTrackerProvider;
  }

  @Override
  public ContactDirectoryViewModel get() {
    // Each call asks all three providers again and builds a new view model. An exception from any
    // provider stops construction before the view model exists.
    return newInstance(appContextProvider.get(), messagingApiProvider.get(), funnelTrackerProvider.get());
  }

  public static ContactDirectoryViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<MessengerFunnelTracker> funnelTrackerProvider) {
    return new ContactDirectoryViewModel_Factory(appContextProvider, messagingApiProvider, funnelTrackerProvider);
  }

  /**
   * Keep this parameter order in step with the ContactDirectoryViewModel constructor, because
   * get() and any external caller both go through here.
   */
  public static ContactDirectoryViewModel newInstance(Context appContext,
      MessagingApi messagingApi, MessengerFunnelTracker funnelTracker) {
    return new ContactDirectoryViewModel(appContext, messagingApi, funnelTracker);
  }
}
