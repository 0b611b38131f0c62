/*
 * Registers TwoFactorViewModel in two Dagger multibinding maps that are keyed lazily by class
 * name. KeyModule adds a constant true entry that only marks the class as present. BindsModule
 * adds the concrete view model under the ViewModel type, so it can be looked up by class.
 */
package com.raldenor.feature.settings.twofactor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TwoFactorViewModel_HiltModules {
  private TwoFactorViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TwoFactorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TwoFactorViewModel.class)
    public abstract ViewModel binds(TwoFactorViewModel vm);
  }
}
