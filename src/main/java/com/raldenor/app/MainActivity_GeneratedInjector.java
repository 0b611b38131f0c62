package com.raldenor.app;

public interface MainActivity_GeneratedInjector {
  /**
   * Fills the activity's injected fields, so call it before those fields are used.
   */
  void injectMainActivity(MainActivity mainActivity);
}
