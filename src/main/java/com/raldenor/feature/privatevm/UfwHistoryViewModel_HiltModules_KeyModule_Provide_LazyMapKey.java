/*
 * Holds the fully qualified class name used as the string key for the KeyModule map entry.
 */
package com.raldenor.feature.privatevm;

public final class UfwHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UfwHistoryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.privatevm.UfwHistoryViewModel";
}
