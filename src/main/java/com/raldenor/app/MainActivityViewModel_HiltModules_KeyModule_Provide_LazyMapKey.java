package com.raldenor.app;

public final class MainActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay equal to the key string used for the binds entry.
   */
  public static String lazyClassKeyName = "com.raldenor.app.MainActivityViewModel";

  // Keeps a reference to the ViewModel type
  static MainActivityViewModel keepFieldType;
}
