package com.raldenor.feature.auth.roleselection;

/**
 * Keep track of the keys that will be used by @HiltViewModel
 */
public final class RoleSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the RoleSelectionViewModel key that KeyModule registers.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.roleselection.RoleSelectionViewModel";

  static RoleSelectionViewModel keepFieldType = null;
}
