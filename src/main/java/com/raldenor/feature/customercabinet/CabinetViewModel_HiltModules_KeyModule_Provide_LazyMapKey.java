package com.raldenor.feature.customercabinet;

public final class CabinetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the keyed class referenced so it is not stripped.
  static CabinetViewModel keepFieldType;

  /**
   * Same key string as the binds entry. Both must name the same class.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.CabinetViewModel";
}
