/*
 * Registers TicketListViewModel in two Dagger map multibindings under a lazy class key.
 * BindsModule maps that key to the TicketListViewModel binding, typed as ViewModel. KeyModule maps
 * the same key to true. The private constructors stop any instance from being made.
 */
package com.raldenor.feature.support.ticketlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TicketListViewModel_HiltModules {
  private TicketListViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TicketListViewModel.class)
    public abstract ViewModel binds(TicketListViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TicketListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
