/*
 * Registers AgentCabinetViewModel in two map multibindings keyed by its class through
 * LazyClassKey. BindsModule maps that key to the injected ViewModel itself, and KeyModule maps the
 * same key to true. Private constructors keep the holder and both modules from being instantiated.
 */
package com.raldenor.feature.agentcabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AgentCabinetViewModel_HiltModules {
  private AgentCabinetViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        AgentCabinetViewModel.class
    )
    public abstract ViewModel binds(
        AgentCabinetViewModel dummyAgentCabinetViewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        AgentCabinetViewModel.class
    )
    public static boolean provide() {
      return Boolean.valueOf(true);
    }
  }
}
