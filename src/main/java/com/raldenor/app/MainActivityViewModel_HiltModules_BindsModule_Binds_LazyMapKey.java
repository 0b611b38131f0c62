package com.raldenor.app;

public final class MainActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name, so update it if the class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.raldenor.app.MainActivityViewModel";

  // Keeps a reference to the ViewModel type
  static MainActivityViewModel keepFieldType;
}
