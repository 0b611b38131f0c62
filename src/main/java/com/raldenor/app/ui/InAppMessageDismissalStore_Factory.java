/*
 * Builds InAppMessageDismissalStore instances for Dagger from a Context provider and a
 * SecurityPreferences provider. The instance method get() asks both providers for a value on every
 * call and passes them to the static newInstance, which only calls the store's constructor.
 */
package com.raldenor.app.ui;

import android.content.Context;

import com.raldenor.core.data.datastore.SecurityPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InAppMessageDismissalStore_Factory implements Factory<InAppMessageDismissalStore> {
  private final Provider<Context> contextProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  public InAppMessageDismissalStore_Factory(Provider<Context> contextProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
  }

  @Override
  public InAppMessageDismissalStore get() {
    // Context is fetched before SecurityPreferences. Each call constructs a new store, so any
    // sharing of one store depends on how the binding or the providers are scoped.
    return newInstance(contextProvider.get(), securityPreferencesProvider.get());
  }

  public static InAppMessageDismissalStore_Factory create(Provider<Context> contextProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    return new InAppMessageDismissalStore_Factory(contextProvider, securityPreferencesProvider);
  }

  /**
   * Static route that skips the providers, for callers that already hold both dependencies; the
   * arguments go to the constructor unchanged.
   */
  public static InAppMessageDismissalStore newInstance(Context context,
      SecurityPreferences securityPreferences) {
    return new InAppMessageDismissalStore(context, securityPreferences);
  }
}
