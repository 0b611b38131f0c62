/*
 * Presents the KeyModule flag for TaskDetailsViewModel as a Dagger Factory of Boolean. Since the
 * factory has no fields, create returns one shared instance kept in InstanceHolder.
 */
package com.raldenor.feature.admin.screens;

import dagger.internal.Factory;

public final class TaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialised on first access, so the single instance appears on the first
    // create call and is reused afterwards.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TaskDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
