package com.raldenor.feature.auth.register;

/**
 * Keep track of the keys that will be used by @HiltViewModel
 */
public final class RegisterViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the RegisterViewModel key that KeyModule registers.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.register.RegisterViewModel";

  static RegisterViewModel keepFieldType = null;
}
