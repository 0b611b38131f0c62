/*
 * Links the TransferReceiptViewModel type to its fully qualified name, which is the string form of
 * its key in lazily keyed maps.
 */
package com.raldenor.feature.customercabinet;

public final class TransferReceiptViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TransferReceiptViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.TransferReceiptViewModel";
}
