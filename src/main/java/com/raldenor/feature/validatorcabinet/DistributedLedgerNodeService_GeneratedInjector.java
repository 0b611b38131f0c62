/*
 * Declares the entry point through which a component injects fields into a
 * DistributedLedgerNodeService.
 */
package com.raldenor.feature.validatorcabinet;

public interface DistributedLedgerNodeService_GeneratedInjector {
  void injectDistributedLedgerNodeService(DistributedLedgerNodeService distributedLedgerNodeService);
}
