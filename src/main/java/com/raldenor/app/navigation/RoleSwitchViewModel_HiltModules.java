/*
 * Registers RoleSwitchViewModel in two class-keyed maps: BindsModule adds it as a ViewModel, and
 * KeyModule adds the constant true under the same key.
 */
package com.raldenor.app.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RoleSwitchViewModel_HiltModules {
  private RoleSwitchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RoleSwitchViewModel.class)
    public abstract ViewModel binds(RoleSwitchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RoleSwitchViewModel.class)
    public static boolean provide() {
      // Only the entry's presence under the key matters; the value is always true.
      return true;
    }
  }
}
