package com.raldenor.feature.agentcabinet;

/**
 * lazyClassKeyName must stay equal to AgentCabinetViewModel's fully qualified class name.
 */
public final class AgentCabinetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AgentCabinetViewModel keepFieldType;

  /**
   * The class name the LazyClassKey annotation value would have for the provide method this was generated from.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.agentcabinet.AgentCabinetViewModel";
}
