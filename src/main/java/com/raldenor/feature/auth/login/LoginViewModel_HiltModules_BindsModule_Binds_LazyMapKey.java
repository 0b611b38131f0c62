package com.raldenor.feature.auth.login;

/**
 * Keep track of the keys that will be used by @HiltViewModel
 */
public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must stay equal to LoginViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.login.LoginViewModel";

  static LoginViewModel keepFieldType = null;
}
