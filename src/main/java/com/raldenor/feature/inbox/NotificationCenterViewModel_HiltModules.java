/*
 * Registers NotificationCenterViewModel in two class-keyed multibinding maps. KeyModule adds a
 * true marker, and BindsModule adds the view model under the ViewModel type. Both use the same
 * class key, so the marker and the binding stay paired.
 */
package com.raldenor.feature.inbox;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NotificationCenterViewModel_HiltModules {
  /**
   * The private constructor keeps this class, which only groups the two modules, from being
   * instantiated.
   */
  private NotificationCenterViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NotificationCenterViewModel.class)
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
    @LazyClassKey(NotificationCenterViewModel.class)
    public abstract ViewModel binds(NotificationCenterViewModel vm);
  }
}
