/*
 * Holds two Dagger modules that put TopupViewModel into maps keyed lazily by its class. One binds
 * the instance as a ViewModel, and the other stores a true marker under the same key so the
 * class's presence can be checked.
 */
package com.raldenor.feature.topup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopupViewModel_HiltModules {
  private TopupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TopupViewModel.class)
    public abstract ViewModel binds(TopupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TopupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
