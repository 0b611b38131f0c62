package com.raldenor.feature.auth.twofactor;

public final class TwoFactorVerifyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the keyed class referenced so it is not stripped.
  static TwoFactorVerifyViewModel keepFieldType;

  /**
   * Same key string as the binds entry. Both must name the same class.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.twofactor.TwoFactorVerifyViewModel";
}
