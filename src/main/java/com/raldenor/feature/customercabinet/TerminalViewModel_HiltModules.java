/*
 * Registers TerminalViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps that key to the ViewModel instance. KeyModule maps the same key to the constant
 * true.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TerminalViewModel_HiltModules {
  private TerminalViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TerminalViewModel.class)
    public abstract ViewModel binds(TerminalViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TerminalViewModel.class)
    public static boolean provide() {
      // The value never changes, so only the presence of the key matters here.
      return true;
    }
  }
}
