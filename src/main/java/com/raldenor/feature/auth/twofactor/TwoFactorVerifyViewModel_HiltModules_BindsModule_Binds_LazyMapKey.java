package com.raldenor.feature.auth.twofactor;

public final class TwoFactorVerifyViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the keyed class referenced so it is not stripped.
  static TwoFactorVerifyViewModel keepFieldType;

  /**
   * Must equal the fully qualified class name exactly. A rename means updating this string.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.twofactor.TwoFactorVerifyViewModel";
}
