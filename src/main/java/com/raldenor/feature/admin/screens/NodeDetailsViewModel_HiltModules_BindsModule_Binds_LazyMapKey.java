package com.raldenor.feature.admin.screens;

// Holds the class name used as the lazy map key for NodeDetailsViewModel.
public final class NodeDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NodeDetailsViewModel keepFieldType;

  /**
   * Must equal NodeDetailsViewModel's fully qualified name. Update it if the class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.admin.screens.NodeDetailsViewModel";
}
