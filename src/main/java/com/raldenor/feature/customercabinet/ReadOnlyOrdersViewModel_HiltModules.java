/*
 * Registers ReadOnlyOrdersViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps that key to the ViewModel instance. KeyModule maps the same key to the constant
 * true.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReadOnlyOrdersViewModel_HiltModules {
  private ReadOnlyOrdersViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReadOnlyOrdersViewModel.class)
    public abstract ViewModel binds(ReadOnlyOrdersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReadOnlyOrdersViewModel.class)
    public static boolean provide() {
      // Only the key carries information here, because the value never varies.
      return true;
    }
  }
}
