/*
 * Supplies KeyModule's constant true as a Dagger Factory. The create method returns one shared
 * instance held in a nested holder class, which the JVM builds on first use and then reuses for
 * every caller.
 */
package com.raldenor.feature.support.ticketlist;

import dagger.internal.Factory;

public final class TicketListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TicketListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TicketListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TicketListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TicketListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
