/*
 * Holds the class-name string that keys DevicesViewModel in the key-module map.
 */
package com.raldenor.feature.devices;

public final class DevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DevicesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.devices.DevicesViewModel";
}
