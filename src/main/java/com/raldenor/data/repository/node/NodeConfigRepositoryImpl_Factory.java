/*
 * Builds NodeConfigRepositoryImpl objects for Dagger. The Factory keeps a Provider for the DAO,
 * and on each get() it asks that Provider for a NodeConfigDao and passes it to newInstance, which
 * calls the constructor.
 */
package com.raldenor.data.repository.node;

import com.raldenor.core.data.room.dao.NodeConfigDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NodeConfigRepositoryImpl_Factory implements Factory<NodeConfigRepositoryImpl> {
  private final Provider<NodeConfigDao> nodeConfigDaoProvider;

  public NodeConfigRepositoryImpl_Factory(Provider<NodeConfigDao> nodeConfigDaoProvider) {
    this.nodeConfigDaoProvider = nodeConfigDaoProvider;
  }

  @Override
  public NodeConfigRepositoryImpl get() {
    // Each call constructs a new repository, and whether the DAO is shared depends on the bound
    // Provider.
    return newInstance(nodeConfigDaoProvider.get());
  }

  public static NodeConfigRepositoryImpl_Factory create(
      Provider<NodeConfigDao> nodeConfigDaoProvider) {
    return new NodeConfigRepositoryImpl_Factory(nodeConfigDaoProvider);
  }

  public static NodeConfigRepositoryImpl newInstance(NodeConfigDao nodeConfigDao) {
    return new NodeConfigRepositoryImpl(nodeConfigDao);
  }
}
