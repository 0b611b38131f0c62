/*
 * Registers TransferHistoryViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps that key to the ViewModel instance. KeyModule maps the same key to the constant
 * true.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TransferHistoryViewModel_HiltModules {
  private TransferHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TransferHistoryViewModel.class)
    public abstract ViewModel binds(TransferHistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TransferHistoryViewModel.class)
    public static boolean provide() {
      // The value is constant, so this entry contributes only its key.
      return true;
    }
  }
}
