/*
 * Adds MemGuardWalletSignViewModel to two class-keyed maps: BindsModule puts the instance in a map
 * of ViewModel, and KeyModule puts a boolean under the same key. Private constructors keep each of
 * the three classes from being instantiated from outside.
 */
package com.raldenor.feature.profile.walletdetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemGuardWalletSignViewModel_HiltModules {
  private MemGuardWalletSignViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MemGuardWalletSignViewModel.class)
    public abstract ViewModel binds(MemGuardWalletSignViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MemGuardWalletSignViewModel.class)
    public static boolean provide() {
      // The constant true only marks that the key is present.
      return true;
    }
  }
}
