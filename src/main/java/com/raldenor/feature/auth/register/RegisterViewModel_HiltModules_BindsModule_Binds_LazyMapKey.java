package com.raldenor.feature.auth.register;

/**
 * Keep track of the keys that will be used by @HiltViewModel
 */
public final class RegisterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal RegisterViewModel's fully qualified name, the shared map key.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.register.RegisterViewModel";

  static RegisterViewModel keepFieldType = null;
}
