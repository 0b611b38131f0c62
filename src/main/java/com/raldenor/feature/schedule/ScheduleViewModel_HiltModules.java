package com.raldenor.feature.schedule;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A collection of {@link dagger.Module}s for the {@link ViewModel}.
 */
public final class ScheduleViewModel_HiltModules {
  private ScheduleViewModel_HiltModules() {
  }

  /**
   * A {@link dagger.Module} which binds the {@link ViewModel} into the map.
   */
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ScheduleViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ScheduleViewModel viewModel);
  }

  /**
   * A {@link dagger.Module} which provides a {@code boolean} IntoMap binding keyed by the
   * {@link ViewModel} class.
   */
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ScheduleViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
