package com.raldenor.app;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainActivityViewModel_HiltModules {
  private MainActivityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map under a lazy class key, which is matched by class
     * name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MainActivityViewModel.class)
    public abstract ViewModel binds(MainActivityViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The same key with the value true marks this view model as one Hilt may create.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MainActivityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
