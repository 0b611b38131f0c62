/*
 * Holds the fully qualified class name that serves as the string key for the KeyModule map entry.
 */
package com.raldenor.feature.privatevm;

public final class PrivateVmDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PrivateVmDetailsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.privatevm.PrivateVmDetailsViewModel";
}
