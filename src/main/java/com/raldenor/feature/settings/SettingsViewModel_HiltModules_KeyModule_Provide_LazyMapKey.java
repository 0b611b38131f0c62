/*
 * Class-name string key for SettingsViewModel in the KeyModule map entry, with the same text as
 * the BindsModule key.
 */
package com.raldenor.feature.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
