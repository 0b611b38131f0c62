/*
 * Supplies the true value that KeyModule contributes for AgentCabinetViewModel: get boxes the
 * result of provide, which delegates to KeyModule.provide. The factory holds no state, so create
 * returns one shared instance that InstanceHolder builds on first access.
 */
package com.raldenor.feature.agentcabinet;

import dagger.internal.Factory;

public final class AgentCabinetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AgentCabinetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentCabinetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AgentCabinetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentCabinetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
