/*
 * Holds the TicketListViewModel class name string used as KeyModule's lazy map key.
 */
package com.raldenor.feature.support.ticketlist;

public final class TicketListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.support.ticketlist.TicketListViewModel";

  static TicketListViewModel keepFieldType;
}
