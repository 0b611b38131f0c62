/*
 * Pairs the WalletViewModel type with its qualified name, which is the string key for the
 * BindsModule map entry.
 */
package com.raldenor.feature.customercabinet;

public final class WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WalletViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.customercabinet.WalletViewModel";
}
