/*
 * Registers InAppMessageViewModel in Hilt's view model maps through two Dagger modules that share
 * a LazyClassKey on the class. BindsModule maps the key to the injected instance typed as
 * ViewModel, while KeyModule maps the same key to a boolean.
 */
package com.raldenor.app.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InAppMessageViewModel_HiltModules {
  private InAppMessageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InAppMessageViewModel.class)
    public abstract ViewModel binds(InAppMessageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InAppMessageViewModel.class)
    public static boolean provide() {
      // This entry's value is fixed at true, so it records only that the key is present.
      return true;
    }
  }
}
