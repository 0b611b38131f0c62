/*
 * String key for the BindsModule entry; it must equal SupportViewModel's fully qualified name.
 */
package com.raldenor.feature.support;

public final class SupportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SupportViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.support.SupportViewModel";
}
