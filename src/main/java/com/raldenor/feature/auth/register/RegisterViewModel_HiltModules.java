/*
 * Puts RegisterViewModel into two Dagger map multibindings under a lazy class key: KeyModule
 * contributes the boolean true for that key, while BindsModule contributes the RegisterViewModel
 * binding itself, exposed as a ViewModel.
 */
package com.raldenor.feature.auth.register;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RegisterViewModel_HiltModules {
  private RegisterViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RegisterViewModel.class)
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
    @LazyClassKey(RegisterViewModel.class)
    public abstract ViewModel binds(RegisterViewModel vm);
  }
}
