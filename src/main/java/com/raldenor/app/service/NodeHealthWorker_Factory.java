/*
 * Holds the providers NodeHealthWorker needs beyond what WorkManager supplies. get combines the
 * caller's Context and WorkerParameters with one value from each provider, then calls newInstance,
 * which invokes the constructor. It does not implement Factory, because the worker cannot be built
 * from providers alone; NodeHealthWorker_AssistedFactory_Impl is what calls get.
 */
package com.raldenor.app.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.core.network.api.NodeApi;
import com.raldenor.core.network.auth.TokenProvider;
import com.raldenor.domain.server.repository.NodeConfigRepository;

import javax.inject.Provider;

public final class NodeHealthWorker_Factory {
  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<NodeApi> nodeApiProvider;

  private final Provider<OfflineHeartbeatQueue> offlineHeartbeatQueueProvider;

  private final Provider<TokenProvider> tokenProvider;

  public NodeHealthWorker_Factory(Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<NodeApi> nodeApiProvider,
      Provider<OfflineHeartbeatQueue> offlineHeartbeatQueueProvider,
      Provider<TokenProvider> tokenProvider) {
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.nodeApiProvider = nodeApiProvider;
    this.offlineHeartbeatQueueProvider = offlineHeartbeatQueueProvider;
    this.tokenProvider = tokenProvider;
  }

  /**
   * The assisted arguments come first, then the injected ones in field order. All four providers
   * are read on every call, so each worker gets the values current when it is created.
   */
  public NodeHealthWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, nodeConfigRepositoryProvider.get(), nodeApiProvider.get(), offlineHeartbeatQueueProvider.get(), tokenProvider.get());
  }

  public static NodeHealthWorker_Factory create(
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<NodeApi> nodeApiProvider,
      Provider<OfflineHeartbeatQueue> offlineHeartbeatQueueProvider,
      Provider<TokenProvider> tokenProvider) {
    return new NodeHealthWorker_Factory(nodeConfigRepositoryProvider, nodeApiProvider, offlineHeartbeatQueueProvider, tokenProvider);
  }

  /**
   * Static entry point for a caller that already holds all six arguments; no providers are
   * involved.
   */
  public static NodeHealthWorker newInstance(Context appContext, WorkerParameters workerParams,
      NodeConfigRepository nodeConfigRepository, NodeApi nodeApi,
      OfflineHeartbeatQueue offlineHeartbeatQueue, TokenProvider tokenProvider) {
    return new NodeHealthWorker(appContext, workerParams, nodeConfigRepository, nodeApi, offlineHeartbeatQueue, tokenProvider);
  }
}
