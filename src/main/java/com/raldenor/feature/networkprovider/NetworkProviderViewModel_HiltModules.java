/*
 * Registers NetworkProviderViewModel under one lazy class key in two Dagger multibinding maps.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps the same key to
 * true as a marker. None of these classes can be instantiated from outside.
 */
package com.raldenor.feature.networkprovider;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NetworkProviderViewModel_HiltModules {
  private NetworkProviderViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NetworkProviderViewModel.class)
    public abstract ViewModel binds(NetworkProviderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NetworkProviderViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
