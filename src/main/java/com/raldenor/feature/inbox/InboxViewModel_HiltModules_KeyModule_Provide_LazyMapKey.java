/*
 * Lazy class key for the KeyModule marker entry. The string must equal InboxViewModel's fully
 * qualified name.
 */
package com.raldenor.feature.inbox;

public final class InboxViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static InboxViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.inbox.InboxViewModel";
}
