/*
 * Holds the class-name string that serves as KeyModule's lazy map key for TopupViewModel.
 */
package com.raldenor.feature.topup;

public final class TopupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TopupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.topup.TopupViewModel" ;
}
