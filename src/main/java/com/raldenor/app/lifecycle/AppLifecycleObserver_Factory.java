/*
 * get() and newInstance() build a new AppLifecycleObserver on each call, while create() returns
 * one shared factory object.
 */
package com.raldenor.app.lifecycle;

import dagger.internal.Factory;

public final class AppLifecycleObserver_Factory implements Factory<AppLifecycleObserver> {
  @Override
  public AppLifecycleObserver get() {
    return newInstance();
  }

  public static AppLifecycleObserver_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppLifecycleObserver newInstance() {
    return new AppLifecycleObserver();
  }

  /**
   * The JVM initializes this class once, on the first create() call, so every caller shares one
   * factory.
   */
  private static final class InstanceHolder {
    private static final AppLifecycleObserver_Factory INSTANCE = new AppLifecycleObserver_Factory();
  }
}
