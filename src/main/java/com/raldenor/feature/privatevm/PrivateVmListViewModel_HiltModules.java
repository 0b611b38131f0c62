/*
 * Registers PrivateVmListViewModel in two class-keyed map multibindings. BindsModule maps the key
 * to the view model as a ViewModel, and KeyModule maps the same key to true.
 */
package com.raldenor.feature.privatevm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PrivateVmListViewModel_HiltModules {
  private PrivateVmListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PrivateVmListViewModel.class)
    public abstract ViewModel binds(PrivateVmListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PrivateVmListViewModel.class)
    public static boolean provide() {
      // The value never varies, so the entry carries its meaning only through its key.
      return true;
    }
  }
}
