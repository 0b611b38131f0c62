/*
 * Fills the controller and client fields of an existing DistributedLedgerNodeService.
 * injectMembers() resolves each provider and passes the result to a static setter for that field.
 * The setters can also be called on their own with instances the caller already has.
 */
package com.raldenor.feature.validatorcabinet;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DistributedLedgerNodeService_MembersInjector implements MembersInjector<DistributedLedgerNodeService> {
  private final Provider<DistributedLedgerNodeController> controllerProvider;

  private final Provider<DistributedLedgerNodeClient> clientProvider;

  public DistributedLedgerNodeService_MembersInjector(
      Provider<DistributedLedgerNodeController> controllerProvider,
      Provider<DistributedLedgerNodeClient> clientProvider) {
    this.controllerProvider = controllerProvider;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<DistributedLedgerNodeService> create(
      Provider<DistributedLedgerNodeController> controllerProvider,
      Provider<DistributedLedgerNodeClient> clientProvider) {
    return new DistributedLedgerNodeService_MembersInjector(controllerProvider, clientProvider);
  }

  @Override
  public void injectMembers(DistributedLedgerNodeService instance) {
    // The controller is assigned before the client, and each provider is consulted once per
    // injection. Calling injectMembers again therefore replaces both fields.
    injectController(instance, controllerProvider.get());
    injectClient(instance, clientProvider.get());
  }

  public static void injectController(DistributedLedgerNodeService instance,
      DistributedLedgerNodeController controller) {
    // This assigns the field directly, so the field must be accessible from this package and
    // cannot be private.
    instance.controller = controller;
  }

  public static void injectClient(DistributedLedgerNodeService instance,
      DistributedLedgerNodeClient client) {
    instance.client = client;
  }
}
