package com.raldenor.feature.referral;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReferralViewModel_HiltModules {
  private ReferralViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers the view model in the ViewModel map, keyed by its class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ReferralViewModel.class)
    public abstract ViewModel binds(ReferralViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks the same key as present in a boolean map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ReferralViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
