/*
 * Declares the hook through which Dagger injects fields into a NodeForegroundService.
 */
package com.raldenor.app.service;

public interface NodeForegroundService_GeneratedInjector {
  void injectNodeForegroundService(NodeForegroundService nodeForegroundService);
}
