/*
 * Registers AuthLocaleViewModel under its class key, through LazyClassKey, in two map
 * multibindings. BindsModule maps the key to the injected ViewModel instance, and KeyModule maps
 * the same key to true. The private constructors prevent instantiating the holder or either
 * module.
 */
package com.raldenor.feature.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthLocaleViewModel_HiltModules {
  private AuthLocaleViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        AuthLocaleViewModel.class
    )
    public abstract ViewModel binds(
        AuthLocaleViewModel dummyAuthLocaleViewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        AuthLocaleViewModel.class
    )
    public static boolean provide() {
      return Boolean.valueOf(true);
    }
  }
}
