/*
 * Injects five fields of a NodeForegroundService: a server repository, a WebSocket task client, a
 * node config repository and two local HTTP servers. injectMembers reads each provider once and
 * hands the value to that field's own static setter. The setters only assign and do not depend on
 * one another, so they can be called singly.
 */
package com.raldenor.app.service;

import com.raldenor.data.server.websocket.WebSocketTaskClient;
import com.raldenor.data.task.executor.JsHttpServer;
import com.raldenor.data.task.proot.VmHttpServer;
import com.raldenor.domain.server.repository.NodeConfigRepository;
import com.raldenor.domain.server.repository.ServerRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NodeForegroundService_MembersInjector implements MembersInjector<NodeForegroundService> {
  /**
   * There is one provider per injected field. They are stored unread, so building this injector
   * creates none of the dependencies.
   */
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<WebSocketTaskClient> webSocketTaskClientProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<JsHttpServer> jsHttpServerProvider;

  private final Provider<VmHttpServer> vmHttpServerProvider;

  public NodeForegroundService_MembersInjector(Provider<ServerRepository> serverRepositoryProvider,
      Provider<WebSocketTaskClient> webSocketTaskClientProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<JsHttpServer> jsHttpServerProvider, Provider<VmHttpServer> vmHttpServerProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.webSocketTaskClientProvider = webSocketTaskClientProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.jsHttpServerProvider = jsHttpServerProvider;
    this.vmHttpServerProvider = vmHttpServerProvider;
  }

  public static MembersInjector<NodeForegroundService> create(
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<WebSocketTaskClient> webSocketTaskClientProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<JsHttpServer> jsHttpServerProvider, Provider<VmHttpServer> vmHttpServerProvider) {
    return new NodeForegroundService_MembersInjector(serverRepositoryProvider, webSocketTaskClientProvider, nodeConfigRepositoryProvider, jsHttpServerProvider, vmHttpServerProvider);
  }

  @Override
  public void injectMembers(NodeForegroundService instance) {
    // Fields are set in this fixed order. If a provider's get() throws, the fields before it are
    // already assigned and the ones after it stay untouched.
    injectServerRepository(instance, serverRepositoryProvider.get());
    injectWebSocketTaskClient(instance, webSocketTaskClientProvider.get());
    injectNodeConfigRepository(instance, nodeConfigRepositoryProvider.get());
    injectJsHttpServer(instance, jsHttpServerProvider.get());
    injectVmHttpServer(instance, vmHttpServerProvider.get());
  }

  /**
   * Each setter below overwrites its field with the given value, null included, with no check.
   */
  public static void injectServerRepository(NodeForegroundService instance,
      ServerRepository serverRepository) {
    instance.serverRepository = serverRepository;
  }

  public static void injectWebSocketTaskClient(NodeForegroundService instance,
      WebSocketTaskClient webSocketTaskClient) {
    instance.webSocketTaskClient = webSocketTaskClient;
  }

  public static void injectNodeConfigRepository(NodeForegroundService instance,
      NodeConfigRepository nodeConfigRepository) {
    instance.nodeConfigRepository = nodeConfigRepository;
  }

  /**
   * JsHttpServer and VmHttpServer go into separate fields, so the service holds both at once.
   */
  public static void injectJsHttpServer(NodeForegroundService instance, JsHttpServer jsHttpServer) {
    instance.jsHttpServer = jsHttpServer;
  }

  public static void injectVmHttpServer(NodeForegroundService instance, VmHttpServer vmHttpServer) {
    instance.vmHttpServer = vmHttpServer;
  }
}
