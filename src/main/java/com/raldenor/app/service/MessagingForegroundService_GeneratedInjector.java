/*
 * Declares the hook through which Dagger injects fields into a MessagingForegroundService.
 */
package com.raldenor.app.service;

public interface MessagingForegroundService_GeneratedInjector {
  void injectMessagingForegroundService(MessagingForegroundService messagingForegroundService);
}
