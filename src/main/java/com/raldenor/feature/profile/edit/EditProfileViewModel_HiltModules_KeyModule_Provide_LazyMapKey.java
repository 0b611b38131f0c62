/*
 * Holds the same fully qualified name as the lazy class key for the KeyModule entry.
 */
package com.raldenor.feature.profile.edit;

public final class EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EditProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.profile.edit.EditProfileViewModel";
}
