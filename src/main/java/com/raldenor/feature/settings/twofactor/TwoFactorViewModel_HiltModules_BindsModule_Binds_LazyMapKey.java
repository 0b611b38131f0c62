/*
 * String key for the BindsModule entry; it must equal TwoFactorViewModel's fully qualified name.
 */
package com.raldenor.feature.settings.twofactor;

public final class TwoFactorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TwoFactorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.settings.twofactor.TwoFactorViewModel";
}
