/*
 * Registers TransferReceiptViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps that key to the ViewModel instance. KeyModule maps the same key to the constant
 * true.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TransferReceiptViewModel_HiltModules {
  private TransferReceiptViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TransferReceiptViewModel.class)
    public abstract ViewModel binds(TransferReceiptViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TransferReceiptViewModel.class)
    public static boolean provide() {
      // Only the key's presence carries meaning, because this value never varies.
      return true;
    }
  }
}
