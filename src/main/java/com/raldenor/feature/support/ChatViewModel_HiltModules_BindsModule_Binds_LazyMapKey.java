/*
 * String key for the BindsModule entry; it must equal ChatViewModel's fully qualified name.
 */
package com.raldenor.feature.support;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.support.ChatViewModel";
}
