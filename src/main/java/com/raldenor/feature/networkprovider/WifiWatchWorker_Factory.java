/*
 * Stateless builder for WifiWatchWorker. Both get() and the static newInstance() construct a new
 * worker from the given Context and WorkerParameters.
 */
package com.raldenor.feature.networkprovider;

import android.content.Context;

import androidx.work.WorkerParameters;

public final class WifiWatchWorker_Factory {
  public WifiWatchWorker_Factory() {
  }

  public WifiWatchWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params);
  }

  public static WifiWatchWorker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WifiWatchWorker newInstance(Context appContext, WorkerParameters params) {
    return new WifiWatchWorker(appContext, params);
  }

  /**
   * The holder class is loaded on the first create(), so create() always returns one shared
   * factory.
   */
  private static final class InstanceHolder {
    private static final WifiWatchWorker_Factory INSTANCE = new WifiWatchWorker_Factory();
  }
}
