/*
 * Creates SoundManagerImpl from a Context and UserPreferences, both held as Providers until get
 * runs. The create method and the constructor give the same wiring. newInstance lets a caller that
 * already holds both values skip the Providers.
 */
package com.raldenor.core.data.audio;

import android.content.Context;

import com.raldenor.core.data.datastore.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoundManagerImpl_Factory implements Factory<SoundManagerImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public SoundManagerImpl_Factory(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public SoundManagerImpl get() {
    // Java evaluates arguments left to right, so the Context is resolved before UserPreferences on
    // every call, and each call builds a fresh SoundManagerImpl.
    return newInstance(contextProvider.get(), userPreferencesProvider.get());
  }

  public static SoundManagerImpl_Factory create(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new SoundManagerImpl_Factory(contextProvider, userPreferencesProvider);
  }

  public static SoundManagerImpl newInstance(Context context, UserPreferences userPreferences) {
    return new SoundManagerImpl(context, userPreferences);
  }
}
