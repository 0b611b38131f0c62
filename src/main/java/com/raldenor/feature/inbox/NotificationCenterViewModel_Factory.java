/*
 * Builds NotificationCenterViewModel from a single InboxApi dependency. The provider is held until
 * get(), which resolves it and constructs a new view model each time. newInstance offers the same
 * construction to a caller that already holds an InboxApi.
 */
package com.raldenor.feature.inbox;

import com.raldenor.core.network.api.InboxApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationCenterViewModel_Factory implements Factory<NotificationCenterViewModel> {
  private final Provider<InboxApi> inboxApiProvider;

  public NotificationCenterViewModel_Factory(Provider<InboxApi> inboxApiProvider) {
    this.inboxApiProvider = inboxApiProvider;
  }

  @Override
  public NotificationCenterViewModel get() {
    return newInstance(inboxApiProvider.get());
  }

  public static NotificationCenterViewModel_Factory create(Provider<InboxApi> inboxApiProvider) {
    return new NotificationCenterViewModel_Factory(inboxApiProvider);
  }

  public static NotificationCenterViewModel newInstance(InboxApi inboxApi) {
    return new NotificationCenterViewModel(inboxApi);
  }
}
