package com.raldenor.app.ui;

/**
 * Stores lazy key information for this class.
 */
public final class InAppMessageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static InAppMessageViewModel keepFieldType;

  /**
   * Must equal InAppMessageViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.raldenor.app.ui.InAppMessageViewModel";
}
