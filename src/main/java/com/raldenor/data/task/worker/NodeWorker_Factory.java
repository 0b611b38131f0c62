/*
 * Builds NodeWorker instances by joining two runtime values, the app Context and the
 * WorkerParameters, with six injected dependencies. It implements no Dagger Factory interface,
 * because get needs those two arguments; NodeWorker_AssistedFactory_Impl calls get when
 * WorkManager asks Hilt for a worker. create stores one provider for each dependency, and
 * newInstance calls the NodeWorker constructor directly. The six providers are kept for the
 * factory's whole lifetime, and each worker creation reads them all again.
 */
package com.raldenor.data.task.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.core.network.api.NodeApi;
import com.raldenor.core.network.api.TaskApi;
import com.raldenor.data.device.monitor.ResourceMonitor;
import com.raldenor.data.p2p.webrtc.SignalingClient;
import com.raldenor.data.task.executor.TaskExecutor;
import com.raldenor.domain.server.repository.ServerRepository;

import javax.inject.Provider;

public final class NodeWorker_Factory {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<NodeApi> nodeApiProvider;

  private final Provider<TaskApi> taskApiProvider;

  private final Provider<ResourceMonitor> resourceMonitorProvider;

  private final Provider<SignalingClient> signalingClientProvider;

  private final Provider<TaskExecutor> taskExecutorProvider;

  public NodeWorker_Factory(Provider<ServerRepository> serverRepositoryProvider,
      Provider<NodeApi> nodeApiProvider, Provider<TaskApi> taskApiProvider,
      Provider<ResourceMonitor> resourceMonitorProvider,
      Provider<SignalingClient> signalingClientProvider,
      Provider<TaskExecutor> taskExecutorProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.nodeApiProvider = nodeApiProvider;
    this.taskApiProvider = taskApiProvider;
    this.resourceMonitorProvider = resourceMonitorProvider;
    this.signalingClientProvider = signalingClientProvider;
    this.taskExecutorProvider = taskExecutorProvider;
  }

  /**
   * The two runtime values come first, then the server repository, node api, task api, resource
   * monitor, signaling client and task executor, in the order the constructor expects. For
   * example, two workers started one after the other each cause six provider reads, so they share
   * a dependency only when its binding returns the same object.
   */
  public NodeWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, serverRepositoryProvider.get(), nodeApiProvider.get(), taskApiProvider.get(), resourceMonitorProvider.get(), signalingClientProvider.get(), taskExecutorProvider.get());
  }

  public static NodeWorker_Factory create(Provider<ServerRepository> serverRepositoryProvider,
      Provider<NodeApi> nodeApiProvider, Provider<TaskApi> taskApiProvider,
      Provider<ResourceMonitor> resourceMonitorProvider,
      Provider<SignalingClient> signalingClientProvider,
      Provider<TaskExecutor> taskExecutorProvider) {
    return new NodeWorker_Factory(serverRepositoryProvider, nodeApiProvider, taskApiProvider, resourceMonitorProvider, signalingClientProvider, taskExecutorProvider);
  }

  /**
   * Used by get; it takes resolved values instead of providers.
   */
  public static NodeWorker newInstance(Context appContext, WorkerParameters workerParams,
      ServerRepository serverRepository, NodeApi nodeApi, TaskApi taskApi,
      ResourceMonitor resourceMonitor, SignalingClient signalingClient, TaskExecutor taskExecutor) {
    return new NodeWorker(appContext, workerParams, serverRepository, nodeApi, taskApi, resourceMonitor, signalingClient, taskExecutor);
  }
}
