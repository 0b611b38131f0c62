/*
 * Marks TransferReceiptViewModel with the constant true in a map of Boolean values: get() boxes
 * what provide() returns, and provide() forwards to the KeyModule method.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class TransferReceiptViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TransferReceiptViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TransferReceiptViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built on the first call to create(). JVM class initialization runs once and is
   * thread-safe, so every caller shares one factory.
   */
  private static final class InstanceHolder {
    private static final TransferReceiptViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TransferReceiptViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
