/*
 * Dagger factory for TaskRepositoryImpl, which combines a network TaskApi, a TaskExecutor and a
 * Room TaskHistoryDao. The providers are stored once through create, and each get resolves all
 * three before calling the constructor through newInstance.
 */
package com.raldenor.data.task.repository;

import com.raldenor.core.data.room.dao.TaskHistoryDao;
import com.raldenor.core.network.api.TaskApi;
import com.raldenor.data.task.executor.TaskExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskRepositoryImpl_Factory implements Factory<TaskRepositoryImpl> {
  private final Provider<TaskApi> taskApiProvider;

  private final Provider<TaskExecutor> taskExecutorProvider;

  private final Provider<TaskHistoryDao> taskHistoryDaoProvider;

  public TaskRepositoryImpl_Factory(Provider<TaskApi> taskApiProvider,
      Provider<TaskExecutor> taskExecutorProvider,
      Provider<TaskHistoryDao> taskHistoryDaoProvider) {
    this.taskApiProvider = taskApiProvider;
    this.taskExecutorProvider = taskExecutorProvider;
    this.taskHistoryDaoProvider = taskHistoryDaoProvider;
  }

  @Override
  public TaskRepositoryImpl get() {
    // Each call builds a new repository. It shares the api, executor and dao with other users only
    // if those providers hand back the same instances.
    return newInstance(taskApiProvider.get(), taskExecutorProvider.get(), taskHistoryDaoProvider.get());
  }

  public static TaskRepositoryImpl_Factory create(Provider<TaskApi> taskApiProvider,
      Provider<TaskExecutor> taskExecutorProvider,
      Provider<TaskHistoryDao> taskHistoryDaoProvider) {
    return new TaskRepositoryImpl_Factory(taskApiProvider, taskExecutorProvider, taskHistoryDaoProvider);
  }

  /**
   * The parameters follow the constructor order of api, executor and dao; switching any two would
   * not compile, because all three types differ.
   */
  public static TaskRepositoryImpl newInstance(TaskApi taskApi, TaskExecutor taskExecutor,
      TaskHistoryDao taskHistoryDao) {
    return new TaskRepositoryImpl(taskApi, taskExecutor, taskHistoryDao);
  }
}
