package com.raldenor.app.ui;

/**
 * Stores lazy key information for this class.
 */
public final class InAppMessageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static InAppMessageViewModel keepFieldType;

  /**
   * Must match the name used by the BindsModule key class.
   */
  public static String lazyClassKeyName = "com.raldenor.app.ui.InAppMessageViewModel";
}
