/*
 * Holds ProviderMiningStatsViewModel's fully qualified name as the string map key for the
 * KeyModule entry.
 */
package com.raldenor.feature.networkprovider;

public final class ProviderMiningStatsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.networkprovider.ProviderMiningStatsViewModel";

  static ProviderMiningStatsViewModel keepFieldType;
}
