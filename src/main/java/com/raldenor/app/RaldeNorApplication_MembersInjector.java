/*
 * Supplies a RaldeNorApplication with eight dependencies: a worker factory, update and sync
 * schedulers, a node health scheduler, a lifecycle observer, a messaging connection manager, a
 * network monitor and a locale manager. The constructor, or create, stores one Provider per field.
 * injectMembers pulls one value from each provider and hands it to the matching static inject
 * method, which assigns the field on the application. Nothing is cached between calls, so calling
 * injectMembers again calls every provider again and overwrites all eight fields.
 */
package com.raldenor.app;

import androidx.hilt.work.HiltWorkerFactory;

import com.raldenor.app.lifecycle.AppLifecycleObserver;
import com.raldenor.app.lifecycle.MessagingConnectionManager;
import com.raldenor.app.service.NodeHealthScheduler;
import com.raldenor.app.update.UpdateScheduler;
import com.raldenor.app.worker.SyncScheduler;
import com.raldenor.core.common.locale.LocaleManager;
import com.raldenor.core.connectivity.monitor.NetworkMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the fields of a RaldeNorApplication built elsewhere; until injectMembers runs, all eight
 * fields are null.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class RaldeNorApplication_MembersInjector implements MembersInjector<RaldeNorApplication> {
  // Held for the injector's lifetime, so the same eight providers serve every injectMembers call.
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<UpdateScheduler> updateSchedulerProvider;

  private final Provider<NodeHealthScheduler> nodeHealthSchedulerProvider;

  private final Provider<AppLifecycleObserver> appLifecycleObserverProvider;

  private final Provider<MessagingConnectionManager> messagingConnectionManagerProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  public RaldeNorApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<UpdateScheduler> updateSchedulerProvider,
      Provider<NodeHealthScheduler> nodeHealthSchedulerProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<MessagingConnectionManager> messagingConnectionManagerProvider,
      Provider<SyncScheduler> syncSchedulerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<LocaleManager> localeManagerProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.updateSchedulerProvider = updateSchedulerProvider;
    this.nodeHealthSchedulerProvider = nodeHealthSchedulerProvider;
    this.appLifecycleObserverProvider = appLifecycleObserverProvider;
    this.messagingConnectionManagerProvider = messagingConnectionManagerProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.localeManagerProvider = localeManagerProvider;
  }

  // Equivalent to calling the constructor. It is a static entry point and adds no logic.
  public static MembersInjector<RaldeNorApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<UpdateScheduler> updateSchedulerProvider,
      Provider<NodeHealthScheduler> nodeHealthSchedulerProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<MessagingConnectionManager> messagingConnectionManagerProvider,
      Provider<SyncScheduler> syncSchedulerProvider, Provider<NetworkMonitor> networkMonitorProvider,
      Provider<LocaleManager> localeManagerProvider) {
    return new RaldeNorApplication_MembersInjector(workerFactoryProvider, updateSchedulerProvider, nodeHealthSchedulerProvider, appLifecycleObserverProvider, messagingConnectionManagerProvider, syncSchedulerProvider, networkMonitorProvider, localeManagerProvider);
  }

  // Provider calls and field writes alternate. If get() fails on the fourth provider,
  // appLifecycleObserver, then workerFactory, updateScheduler and nodeHealthScheduler are already
  // set, while the remaining five fields are left untouched.
  @Override
  public void injectMembers(RaldeNorApplication instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectUpdateScheduler(instance, updateSchedulerProvider.get());
    injectNodeHealthScheduler(instance, nodeHealthSchedulerProvider.get());
    injectAppLifecycleObserver(instance, appLifecycleObserverProvider.get());
    injectMessagingConnectionManager(instance, messagingConnectionManagerProvider.get());
    injectSyncScheduler(instance, syncSchedulerProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectLocaleManager(instance, localeManagerProvider.get());
  }

  // Writes the field directly, so RaldeNorApplication.workerFactory must not be private. The
  // same holds for every injected field below.
  public static void injectWorkerFactory(RaldeNorApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  // Like the other setters here, it stores the argument as given, null included. It fails with
  // NullPointerException if instance is null.
  public static void injectUpdateScheduler(RaldeNorApplication instance,
      UpdateScheduler updateScheduler) {
    instance.updateScheduler = updateScheduler;
  }

  public static void injectNodeHealthScheduler(RaldeNorApplication instance,
      NodeHealthScheduler nodeHealthScheduler) {
    instance.nodeHealthScheduler = nodeHealthScheduler;
  }

  public static void injectAppLifecycleObserver(RaldeNorApplication instance,
      AppLifecycleObserver appLifecycleObserver) {
    instance.appLifecycleObserver = appLifecycleObserver;
  }

  public static void injectMessagingConnectionManager(RaldeNorApplication instance,
      MessagingConnectionManager messagingConnectionManager) {
    instance.messagingConnectionManager = messagingConnectionManager;
  }

  public static void injectSyncScheduler(RaldeNorApplication instance,
      SyncScheduler syncScheduler) {
    instance.syncScheduler = syncScheduler;
  }

  public static void injectNetworkMonitor(RaldeNorApplication instance,
      NetworkMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  // This is the last write in injectMembers, so localeManager is set only if all seven earlier
  // provider calls returned normally.
  public static void injectLocaleManager(RaldeNorApplication instance,
      LocaleManager localeManager) {
    instance.localeManager = localeManager;
  }
}
