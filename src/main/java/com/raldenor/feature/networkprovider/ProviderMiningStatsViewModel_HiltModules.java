/*
 * Registers ProviderMiningStatsViewModel under one lazy class key in two Dagger multibinding maps.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps the same key to
 * true as a marker. The outer class and both modules cannot be instantiated from outside.
 */
package com.raldenor.feature.networkprovider;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProviderMiningStatsViewModel_HiltModules {
  private ProviderMiningStatsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProviderMiningStatsViewModel.class)
    public abstract ViewModel binds(ProviderMiningStatsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProviderMiningStatsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
