/*
 * Registers WithdrawViewModel in two Dagger map multibindings, using its class as a lazy key.
 * BindsModule maps the injected instance to ViewModel, and KeyModule maps the same key to true.
 */
package com.raldenor.feature.investor_cabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WithdrawViewModel_HiltModules {
  private WithdrawViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WithdrawViewModel.class)
    public abstract ViewModel binds(WithdrawViewModel vm);
  }

  @Module
  public static final class KeyModule {
    /**
     * Cannot be instantiated; its one method is static.
     */
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WithdrawViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
