package com.raldenor.feature.auth.roleselection;

/**
 * Keep track of the keys that will be used by @HiltViewModel
 */
public final class RoleSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal RoleSelectionViewModel's fully qualified name, the shared map key.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.roleselection.RoleSelectionViewModel";

  static RoleSelectionViewModel keepFieldType = null;
}
