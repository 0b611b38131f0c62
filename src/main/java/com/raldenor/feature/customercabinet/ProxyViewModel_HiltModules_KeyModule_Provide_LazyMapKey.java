/*
 * Holds ProxyViewModel's fully qualified name as the string form of the KeyModule lazy map key.
 */
package com.raldenor.feature.customercabinet;

public final class ProxyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.ProxyViewModel";

  static ProxyViewModel keepFieldType;
}
