/*
 * Declares the hook through which Dagger injects fields into a BootReceiver.
 */
package com.raldenor.app.receiver;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
