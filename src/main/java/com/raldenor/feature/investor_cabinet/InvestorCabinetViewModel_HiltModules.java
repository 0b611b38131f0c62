/*
 * Defines the Dagger modules that place InvestorCabinetViewModel into class-keyed map
 * multibindings through @LazyClassKey.
 */
package com.raldenor.feature.investor_cabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InvestorCabinetViewModel_HiltModules {
  private InvestorCabinetViewModel_HiltModules() {
  }

  /**
   * Contributes the InvestorCabinetViewModel instance as a ViewModel map value under its class
   * key.
   */
  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InvestorCabinetViewModel.class)
    public abstract ViewModel binds(InvestorCabinetViewModel vm);
  }

  /**
   * Adds a true Boolean under the same key, recording only that the entry exists.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InvestorCabinetViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
