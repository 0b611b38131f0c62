/*
 * Registers TaskDetailsViewModel in two Dagger multibound maps using its class as a lazy key.
 * BindsModule binds the key to the concrete view model typed as ViewModel, and KeyModule binds the
 * same key to a boolean entry.
 */
package com.raldenor.feature.admin.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TaskDetailsViewModel_HiltModules {
  private TaskDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TaskDetailsViewModel.class)
    public abstract ViewModel binds(TaskDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TaskDetailsViewModel.class)
    public static boolean provide() {
      // The returned value is a constant marker, so only the key it sits under carries any
      // meaning.
      return true;
    }
  }
}
