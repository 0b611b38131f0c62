/*
 * Registers RoleSelectionViewModel under a lazy class key in two Dagger map multibindings:
 * KeyModule adds a true flag for that key, and BindsModule binds the view model into the map of
 * ViewModel bindings.
 */
package com.raldenor.feature.auth.roleselection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RoleSelectionViewModel_HiltModules {
  private RoleSelectionViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RoleSelectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RoleSelectionViewModel.class)
    public abstract ViewModel binds(RoleSelectionViewModel vm);
  }
}
