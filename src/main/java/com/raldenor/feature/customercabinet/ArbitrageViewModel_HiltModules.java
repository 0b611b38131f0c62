/*
 * Contributes ArbitrageViewModel to two class-keyed maps. One map holds the view model as a
 * ViewModel through binds, and the other holds a constant true flag through provide, both keyed
 * lazily by the class.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArbitrageViewModel_HiltModules {
  private ArbitrageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ArbitrageViewModel.class)
    public abstract ViewModel binds(ArbitrageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ArbitrageViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
