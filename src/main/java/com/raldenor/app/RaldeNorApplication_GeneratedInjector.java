/*
 * Declares the single method through which a RaldeNorApplication receives its dependencies.
 */
package com.raldenor.app;

public interface RaldeNorApplication_GeneratedInjector {
  void injectRaldeNorApplication(RaldeNorApplication raldeNorApplication);
}
