/*
 * Holds the class-name string that keys DevicesViewModel in the binds map.
 */
package com.raldenor.feature.devices;

public final class DevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DevicesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.devices.DevicesViewModel";
}
