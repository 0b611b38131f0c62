/*
 * Builds the Preferences DataStore for messaging cursors by resolving a Context from the injected
 * provider and passing it to MessagingModule.Companion.provideMessagingCursorDataStore. Nothing is
 * cached here, so each get() calls the module method again.
 */
package com.raldenor.app.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MessagingModule_Companion_ProvideMessagingCursorDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  public MessagingModule_Companion_ProvideMessagingCursorDataStoreFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideMessagingCursorDataStore(contextProvider.get());
  }

  public static MessagingModule_Companion_ProvideMessagingCursorDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new MessagingModule_Companion_ProvideMessagingCursorDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideMessagingCursorDataStore(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so callers of get() never
    // receive a null store.
    return Preconditions.checkNotNullFromProvides(MessagingModule.Companion.provideMessagingCursorDataStore(context));
  }
}
