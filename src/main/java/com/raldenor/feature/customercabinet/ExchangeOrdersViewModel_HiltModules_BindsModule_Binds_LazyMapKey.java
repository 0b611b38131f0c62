package com.raldenor.feature.customercabinet;

public final class ExchangeOrdersViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the keyed class referenced so it is not stripped.
  static ExchangeOrdersViewModel keepFieldType;

  /**
   * Must equal the fully qualified class name exactly. A rename means updating this string.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.ExchangeOrdersViewModel";
}
