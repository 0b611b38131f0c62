package com.raldenor.feature.auth;

/**
 * lazyClassKeyName must match AuthLocaleViewModel's fully qualified class name exactly.
 */
public final class AuthLocaleViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthLocaleViewModel keepFieldType;

  /**
   * The class name the LazyClassKey annotation value would have for the provide method this was generated from.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.AuthLocaleViewModel";
}
