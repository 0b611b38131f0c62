/*
 * Registers ReferralViewModel with Hilt's view model lookup in two parts. BindsModule, in the
 * ViewModelComponent, maps the class key to the injected instance. KeyModule, in the
 * ActivityRetainedComponent, adds the same key to the set of known view model keys.
 */
package com.raldenor.feature.referral;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReferralViewModel_HiltModules {
  private ReferralViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReferralViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ReferralViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReferralViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the map matters here, and true carries no other meaning.
      return true;
    }
  }
}
