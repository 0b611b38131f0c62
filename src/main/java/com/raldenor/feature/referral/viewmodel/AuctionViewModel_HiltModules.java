/*
 * Declares two Dagger modules keyed by AuctionViewModel's class. BindsModule adds the view model
 * to a ViewModel map, and KeyModule adds true under the same key to a boolean map.
 */
package com.raldenor.feature.referral.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuctionViewModel_HiltModules {
  private AuctionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The class key is resolved lazily by name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AuctionViewModel.class)
    public abstract ViewModel binds(AuctionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuctionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
