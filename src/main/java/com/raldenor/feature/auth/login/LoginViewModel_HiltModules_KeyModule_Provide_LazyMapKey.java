package com.raldenor.feature.auth.login;

/**
 * Keep track of the keys that will be used by @HiltViewModel
 */
public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the class key that KeyModule registers for LoginViewModel.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.login.LoginViewModel";

  static LoginViewModel keepFieldType = null;
}
