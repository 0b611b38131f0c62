/*
 * Adds TokenInfoViewModel to two maps keyed by its class. BindsModule maps the key to the view
 * model as a ViewModel, and KeyModule maps the same key to true. Both modules only declare
 * bindings and hold no state.
 */
package com.raldenor.feature.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TokenInfoViewModel_HiltModules {
  private TokenInfoViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TokenInfoViewModel.class)
    public abstract ViewModel binds(TokenInfoViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TokenInfoViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
