/*
 * Registers SwapViewModel in two Dagger map multibindings keyed lazily by its class. BindsModule
 * maps the key to the ViewModel instance. KeyModule maps the same key to the constant true.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SwapViewModel_HiltModules {
  private SwapViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SwapViewModel.class)
    public abstract ViewModel binds(SwapViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SwapViewModel.class)
    public static boolean provide() {
      // The value is fixed, so the entry's key is all this binding contributes.
      return true;
    }
  }
}
