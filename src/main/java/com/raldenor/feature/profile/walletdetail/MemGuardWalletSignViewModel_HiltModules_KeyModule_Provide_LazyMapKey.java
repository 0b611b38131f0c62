/*
 * Holds the same fully qualified name as the KeyModule entry's lazy class key, and it must change
 * if the class is renamed or moved.
 */
package com.raldenor.feature.profile.walletdetail;

public final class MemGuardWalletSignViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MemGuardWalletSignViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.profile.walletdetail.MemGuardWalletSignViewModel";
}
