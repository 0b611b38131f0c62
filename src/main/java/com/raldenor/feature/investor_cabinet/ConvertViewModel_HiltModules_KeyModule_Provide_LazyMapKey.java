/*
 * Records ConvertViewModel's class name as the lazy key for the key-module entry, with a field of
 * that type holding the link.
 */
package com.raldenor.feature.investor_cabinet;

public final class ConvertViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConvertViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.ConvertViewModel";
}
