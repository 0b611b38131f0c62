/*
 * Holds SwapViewModel's fully qualified name as the string form of the BindsModule lazy map key.
 */
package com.raldenor.feature.customercabinet;

public final class SwapViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.SwapViewModel";

  static SwapViewModel keepFieldType;
}
