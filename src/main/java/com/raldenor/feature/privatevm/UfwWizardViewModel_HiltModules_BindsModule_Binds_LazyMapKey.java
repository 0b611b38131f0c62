/*
 * Holds the fully qualified class name used as the string key for the BindsModule map entry.
 */
package com.raldenor.feature.privatevm;

public final class UfwWizardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UfwWizardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.privatevm.UfwWizardViewModel";
}
