/*
 * Holds as a plain string the fully qualified class name used for the KeyModule map key.
 */
package com.raldenor.feature.advertisercabinet;

public final class AdvertiserCabinetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static AdvertiserCabinetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.advertisercabinet.AdvertiserCabinetViewModel";
}
