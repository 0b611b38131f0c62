/*
 * Registers WalletChangeViewModel in two Dagger map multibindings, using its class as a lazy map
 * key. BindsModule maps the injected instance to ViewModel, and KeyModule maps the same key to
 * true.
 */
package com.raldenor.feature.investor_cabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WalletChangeViewModel_HiltModules {
  private WalletChangeViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WalletChangeViewModel.class)
    public abstract ViewModel binds(WalletChangeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WalletChangeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
