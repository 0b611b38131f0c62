/*
 * Holds TerminalViewModel's fully qualified name as the string form of the BindsModule lazy map
 * key.
 */
package com.raldenor.feature.customercabinet;

public final class TerminalViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.TerminalViewModel";

  static TerminalViewModel keepFieldType;
}
