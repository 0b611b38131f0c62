/*
 * Produces ServerRepositoryImpl objects wrapping a KtorServerManager. get() resolves the stored
 * Provider and newInstance runs the constructor, so a new repository is built on each call.
 */
package com.raldenor.data.server.repository;

import com.raldenor.data.server.ktor.KtorServerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServerRepositoryImpl_Factory implements Factory<ServerRepositoryImpl> {
  private final Provider<KtorServerManager> ktorServerManagerProvider;

  public ServerRepositoryImpl_Factory(Provider<KtorServerManager> ktorServerManagerProvider) {
    this.ktorServerManagerProvider = ktorServerManagerProvider;
  }

  @Override
  public ServerRepositoryImpl get() {
    // This call asks the Provider anew each time, so whether repositories share one
    // KtorServerManager depends on how that Provider is bound.
    return newInstance(ktorServerManagerProvider.get());
  }

  public static ServerRepositoryImpl_Factory create(
      Provider<KtorServerManager> ktorServerManagerProvider) {
    return new ServerRepositoryImpl_Factory(ktorServerManagerProvider);
  }

  public static ServerRepositoryImpl newInstance(KtorServerManager ktorServerManager) {
    return new ServerRepositoryImpl(ktorServerManager);
  }
}
