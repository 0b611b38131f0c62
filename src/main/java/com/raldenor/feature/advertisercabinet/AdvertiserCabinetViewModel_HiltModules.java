/*
 * Registers AdvertiserCabinetViewModel in two Dagger maps, both keyed by its class through
 * LazyClassKey: one maps it to the view model as a ViewModel, the other to true.
 */
package com.raldenor.feature.advertisercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdvertiserCabinetViewModel_HiltModules {
  private AdvertiserCabinetViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdvertiserCabinetViewModel.class)
    public abstract ViewModel binds(AdvertiserCabinetViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AdvertiserCabinetViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
