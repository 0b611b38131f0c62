/*
 * Registers ProxyViewModel in two Dagger map multibindings, both keyed lazily by its class.
 * BindsModule maps that key to the ViewModel instance itself. KeyModule maps the same key to the
 * constant true.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProxyViewModel_HiltModules {
  private ProxyViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProxyViewModel.class)
    public abstract ViewModel binds(ProxyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProxyViewModel.class)
    public static boolean provide() {
      // The value is constant, so this binding adds only the presence of the ProxyViewModel key.
      return true;
    }
  }
}
