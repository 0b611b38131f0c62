/*
 * Produces TaskHandler objects backed by a TaskExecutor. get() asks the stored Provider for an
 * executor, and newInstance wraps it in a new TaskHandler, so every call returns a distinct
 * handler.
 */
package com.raldenor.data.server.ktor.handler;

import com.raldenor.data.task.executor.TaskExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskHandler_Factory implements Factory<TaskHandler> {
  private final Provider<TaskExecutor> taskExecutorProvider;

  public TaskHandler_Factory(Provider<TaskExecutor> taskExecutorProvider) {
    this.taskExecutorProvider = taskExecutorProvider;
  }

  @Override
  public TaskHandler get() {
    return newInstance(taskExecutorProvider.get());
  }

  public static TaskHandler_Factory create(Provider<TaskExecutor> taskExecutorProvider) {
    return new TaskHandler_Factory(taskExecutorProvider);
  }

  /**
   * Usable directly when an executor is already at hand.
   */
  public static TaskHandler newInstance(TaskExecutor taskExecutor) {
    return new TaskHandler(taskExecutor);
  }
}
