/*
 * Registers DevicesViewModel under its class key in two multibound maps. One maps the key to the
 * view model as a ViewModel; the other maps it to true.
 */
package com.raldenor.feature.devices;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DevicesViewModel_HiltModules {
  private DevicesViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DevicesViewModel.class)
    public abstract ViewModel binds(DevicesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DevicesViewModel.class)
    public static boolean provide() {
      // The constant true holds no information of its own; the entry matters because of its key.
      return true;
    }
  }
}
