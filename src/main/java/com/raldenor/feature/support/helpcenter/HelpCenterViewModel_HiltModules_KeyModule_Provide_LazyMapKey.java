/*
 * Holds the HelpCenterViewModel class name string used as KeyModule's lazy map key.
 */
package com.raldenor.feature.support.helpcenter;

public final class HelpCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.support.helpcenter.HelpCenterViewModel";

  static HelpCenterViewModel keepFieldType;
}
