/*
 * Registers PrivateVmDetailsViewModel in two class-keyed map multibindings. BindsModule maps the
 * key to the view model, exposed as a ViewModel, and KeyModule maps the same key to true.
 */
package com.raldenor.feature.privatevm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PrivateVmDetailsViewModel_HiltModules {
  private PrivateVmDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PrivateVmDetailsViewModel.class)
    public abstract ViewModel binds(PrivateVmDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PrivateVmDetailsViewModel.class)
    public static boolean provide() {
      // The value is constant, so this entry carries its meaning only through its key.
      return true;
    }
  }
}
