/*
 * Registers TwoFactorVerifyViewModel in two maps keyed by its class. BindsModule contributes the
 * view model itself as a ViewModel entry. KeyModule contributes a constant true under the same
 * key, so the class can be recognized without building it.
 */
package com.raldenor.feature.auth.twofactor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TwoFactorVerifyViewModel_HiltModules {
  private TwoFactorVerifyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TwoFactorVerifyViewModel.class)
    public abstract ViewModel binds(TwoFactorVerifyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TwoFactorVerifyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
