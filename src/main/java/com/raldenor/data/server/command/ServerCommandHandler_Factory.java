/*
 * Creates ServerCommandHandler objects wired to both a JsHttpServer and a VmHttpServer. The
 * Providers are stored unresolved at construction, so neither server is requested until get()
 * runs. get() then resolves the JavaScript server first and the VM server second, and newInstance
 * passes them in that order to the constructor.
 */
package com.raldenor.data.server.command;

import com.raldenor.data.task.executor.JsHttpServer;
import com.raldenor.data.task.proot.VmHttpServer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServerCommandHandler_Factory implements Factory<ServerCommandHandler> {
  private final Provider<JsHttpServer> jsHttpServerProvider;

  private final Provider<VmHttpServer> vmHttpServerProvider;

  public ServerCommandHandler_Factory(Provider<JsHttpServer> jsHttpServerProvider,
      Provider<VmHttpServer> vmHttpServerProvider) {
    this.jsHttpServerProvider = jsHttpServerProvider;
    this.vmHttpServerProvider = vmHttpServerProvider;
  }

  @Override
  public ServerCommandHandler get() {
    return newInstance(jsHttpServerProvider.get(), vmHttpServerProvider.get());
  }

  public static ServerCommandHandler_Factory create(Provider<JsHttpServer> jsHttpServerProvider,
      Provider<VmHttpServer> vmHttpServerProvider) {
    return new ServerCommandHandler_Factory(jsHttpServerProvider, vmHttpServerProvider);
  }

  /**
   * Can be called directly with ready-made servers, which bypasses the Providers entirely.
   */
  public static ServerCommandHandler newInstance(JsHttpServer jsHttpServer,
      VmHttpServer vmHttpServer) {
    return new ServerCommandHandler(jsHttpServer, vmHttpServer);
  }
}
