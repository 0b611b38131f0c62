/*
 * Registers InvestorMarketViewModel under one lazy class key in two Dagger multibinding maps.
 * BindsModule maps the key to the view model itself, typed as ViewModel. KeyModule maps the same
 * key to true as a marker. Neither the outer class nor its modules can be instantiated from
 * outside.
 */
package com.raldenor.feature.investor_cabinet.market;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InvestorMarketViewModel_HiltModules {
  private InvestorMarketViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InvestorMarketViewModel.class)
    public abstract ViewModel binds(InvestorMarketViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InvestorMarketViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
