/*
 * Holds the NewTicketViewModel class name string used as KeyModule's lazy map key.
 */
package com.raldenor.feature.support.newticket;

public final class NewTicketViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.support.newticket.NewTicketViewModel";

  static NewTicketViewModel keepFieldType;
}
