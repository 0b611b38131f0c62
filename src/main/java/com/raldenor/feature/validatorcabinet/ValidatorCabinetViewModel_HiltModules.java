/*
 * Registers ValidatorCabinetViewModel with Hilt under one lazy class key: BindsModule enters it in
 * a map of ViewModel, and KeyModule enters true in a Boolean map.
 */
package com.raldenor.feature.validatorcabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ValidatorCabinetViewModel_HiltModules {
  private ValidatorCabinetViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ValidatorCabinetViewModel.class)
    public abstract ViewModel binds(ValidatorCabinetViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ValidatorCabinetViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
