/*
 * Registers ContactDirectoryViewModel in two class-keyed multibinding maps. KeyModule adds a true
 * marker entry, and BindsModule adds the view model itself under the ViewModel type. Both use the
 * same class key, so the marker and the binding stay paired.
 */
package com.raldenor.feature.inbox;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContactDirectoryViewModel_HiltModules {
  /**
   * The private constructor keeps the outer class, which only groups the two modules, from being
   * instantiated.
   */
  private ContactDirectoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ContactDirectoryViewModel.class)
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
    @LazyClassKey(ContactDirectoryViewModel.class)
    public abstract ViewModel binds(ContactDirectoryViewModel vm);
  }
}
