/*
 * Fills the connectionStatusProvider field of a MessagingForegroundService. injectMembers takes
 * one value from the stored provider and passes it to the static setter. The setter can also be
 * called on its own with a ready value.
 */
package com.raldenor.app.service;

import com.raldenor.core.network.ConnectionStatusProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessagingForegroundService_MembersInjector implements MembersInjector<MessagingForegroundService> {
  private final Provider<ConnectionStatusProvider> connectionStatusProvider;

  public MessagingForegroundService_MembersInjector(
      Provider<ConnectionStatusProvider> connectionStatusProvider) {
    this.connectionStatusProvider = connectionStatusProvider;
  }

  public static MembersInjector<MessagingForegroundService> create(
      Provider<ConnectionStatusProvider> connectionStatusProvider) {
    return new MessagingForegroundService_MembersInjector(connectionStatusProvider);
  }

  @Override
  public void injectMembers(MessagingForegroundService instance) {
    // Calls get() once per injection, so each service instance receives whatever the provider
    // yields at that moment.
    injectConnectionStatusProvider(instance, connectionStatusProvider.get());
  }

  public static void injectConnectionStatusProvider(MessagingForegroundService instance,
      ConnectionStatusProvider connectionStatusProvider) {
    // Plain assignment with no check. A null argument is stored as is, and any earlier value is
    // overwritten.
    instance.connectionStatusProvider = connectionStatusProvider;
  }
}
