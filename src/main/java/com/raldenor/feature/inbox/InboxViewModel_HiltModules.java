/*
 * Registers InboxViewModel in two class-keyed multibinding maps. KeyModule contributes a true
 * marker, and BindsModule contributes the view model under the ViewModel type. The shared class
 * key keeps the marker and the binding paired.
 */
package com.raldenor.feature.inbox;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InboxViewModel_HiltModules {
  /**
   * The private constructor keeps this grouping class from being instantiated.
   */
  private InboxViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InboxViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InboxViewModel.class)
    public abstract ViewModel binds(InboxViewModel vm);
  }
}
