/*
 * Creates DeviceIdProviderImpl from a Context and SecurityPreferences, both held as Providers
 * until get runs. newInstance performs the construction, and get feeds it freshly resolved values.
 * The static create method gives callers the same factory without naming the constructor.
 */
package com.raldenor.core.data.auth;

import android.content.Context;

import com.raldenor.core.data.datastore.SecurityPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceIdProviderImpl_Factory implements Factory<DeviceIdProviderImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  public DeviceIdProviderImpl_Factory(Provider<Context> contextProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
  }

  @Override
  public DeviceIdProviderImpl get() {
    // The Context is resolved first, then SecurityPreferences, because Java evaluates arguments
    // left to right. A new DeviceIdProviderImpl is built on every call.
    return newInstance(contextProvider.get(), securityPreferencesProvider.get());
  }

  public static DeviceIdProviderImpl_Factory create(Provider<Context> contextProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    return new DeviceIdProviderImpl_Factory(contextProvider, securityPreferencesProvider);
  }

  public static DeviceIdProviderImpl newInstance(Context context,
      SecurityPreferences securityPreferences) {
    return new DeviceIdProviderImpl(context, securityPreferences);
  }
}
