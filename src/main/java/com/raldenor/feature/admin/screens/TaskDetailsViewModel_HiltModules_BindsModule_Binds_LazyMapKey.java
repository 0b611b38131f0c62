package com.raldenor.feature.admin.screens;

// Holds the class name used as the lazy map key for TaskDetailsViewModel.
public final class TaskDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TaskDetailsViewModel keepFieldType;

  /**
   * Must equal TaskDetailsViewModel's fully qualified name. Update it if the class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.admin.screens.TaskDetailsViewModel";
}
