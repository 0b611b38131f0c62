/*
 * Makes NotificationWalletDelegate objects for Dagger from one Context provider. get() reads the
 * provider and passes the Context to newInstance, which calls the constructor.
 */
package com.raldenor.app.notification;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationWalletDelegate_Factory implements Factory<NotificationWalletDelegate> {
  private final Provider<Context> contextProvider;

  public NotificationWalletDelegate_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationWalletDelegate get() {
    // The Context is fetched on each call, not when the factory is built.
    return newInstance(contextProvider.get());
  }

  public static NotificationWalletDelegate_Factory create(Provider<Context> contextProvider) {
    return new NotificationWalletDelegate_Factory(contextProvider);
  }

  public static NotificationWalletDelegate newInstance(Context context) {
    return new NotificationWalletDelegate(context);
  }
}
