/*
 * Pairs the DashboardViewModel type with its qualified name, which is the string key for the
 * KeyModule map entry.
 */
package com.raldenor.feature.dashboard;

public final class DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DashboardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.dashboard.DashboardViewModel";
}
