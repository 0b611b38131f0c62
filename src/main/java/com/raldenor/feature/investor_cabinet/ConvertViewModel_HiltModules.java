/*
 * Declares the Dagger modules that put ConvertViewModel into class-keyed map multibindings using
 * @LazyClassKey.
 */
package com.raldenor.feature.investor_cabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConvertViewModel_HiltModules {
  private ConvertViewModel_HiltModules() {
  }

  /**
   * Binds ConvertViewModel itself as a ViewModel map value under its class key.
   */
  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConvertViewModel.class)
    public abstract ViewModel binds(ConvertViewModel vm);
  }

  /**
   * Contributes true under the ConvertViewModel key; the value marks presence only.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConvertViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
