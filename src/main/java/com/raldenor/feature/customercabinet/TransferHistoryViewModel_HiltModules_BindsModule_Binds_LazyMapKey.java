/*
 * Holds TransferHistoryViewModel's fully qualified name as the string form of the BindsModule lazy
 * map key.
 */
package com.raldenor.feature.customercabinet;

public final class TransferHistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.TransferHistoryViewModel";

  static TransferHistoryViewModel keepFieldType;
}
