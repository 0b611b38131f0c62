/*
 * Builds NotificationDispatcher objects for Dagger from four providers held as fields. get() asks
 * each provider for one value and passes them to newInstance, which calls the
 * NotificationDispatcher constructor directly. create() only wraps the providers in a new factory,
 * so building the factory creates none of the dependencies.
 */
package com.raldenor.app.notification;

import android.content.Context;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.data.datastore.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationDispatcher_Factory implements Factory<NotificationDispatcher> {
  /**
   * No provider is read when the factory is built. Every get() call asks all four again, so each
   * dispatcher receives whatever the providers return at that moment.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NotificationWalletDelegate> walletDelegateProvider;

  public NotificationDispatcher_Factory(Provider<Context> contextProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NotificationWalletDelegate> walletDelegateProvider) {
    this.contextProvider = contextProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.walletDelegateProvider = walletDelegateProvider;
  }

  @Override
  public NotificationDispatcher get() {
    // The providers are read left to right: context, security preferences, user preferences, then
    // wallet delegate.
    return newInstance(contextProvider.get(), securityPreferencesProvider.get(), userPreferencesProvider.get(), walletDelegateProvider.get());
  }

  public static NotificationDispatcher_Factory create(
      Provider<Context> contextProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NotificationWalletDelegate> walletDelegateProvider) {
    return new NotificationDispatcher_Factory(contextProvider, securityPreferencesProvider, userPreferencesProvider, walletDelegateProvider);
  }

  /**
   * Static, so a caller that already holds the four values can build a dispatcher without a
   * factory or any providers.
   */
  public static NotificationDispatcher newInstance(Context context,
      SecurityPreferences securityPreferences, UserPreferences userPreferences,
      NotificationWalletDelegate walletDelegate) {
    return new NotificationDispatcher(context, securityPreferences, userPreferences, walletDelegate);
  }
}
