/*
 * Assembles a MessagingConnectionManager from fourteen collaborators, each reached through its own
 * Provider. The constructor and create() only store the providers. get() resolves them, calling
 * get() once per provider in the order of the constructor's parameter list, and passes the results
 * by position to newInstance(). newInstance() calls the manager's constructor directly, so code
 * that already holds the collaborators can skip the providers. No instance is kept between calls:
 * every get() yields a new manager, and whether its collaborators are shared depends on how each
 * provider is bound.
 */
package com.raldenor.app.lifecycle;

import android.content.Context;

import com.raldenor.app.notification.NotificationDispatcher;
import com.raldenor.app.worker.SyncScheduler;
import com.raldenor.core.common.messaging.ActiveConversationTracker;
import com.raldenor.core.common.messaging.BannerManager;
import com.raldenor.core.common.messaging.MutedConversationCache;
import com.raldenor.core.connectivity.monitor.NetworkMonitor;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.network.auth.TokenProvider;
import com.raldenor.core.network.websocket.ManagedWebSocketConnection;
import com.raldenor.feature.support.SupportMessagingWebSocketClient;
import com.raldenor.shared.auth.session.AuthSessionCoordinator;
import com.raldenor.shared.messaging.transport.MessagingEventSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessagingConnectionManager_Factory implements Factory<MessagingConnectionManager> {
  /**
   * Providers are held unresolved, so building the factory constructs no collaborator; resolution
   * waits until get().
   */
  private final Provider<Context> contextProvider;

  /**
   * Supplies the messaging WebSocket connection, kept apart from the support client below;
   * newInstance() passes the two in distinct parameter slots.
   */
  private final Provider<ManagedWebSocketConnection> messagingWsConnectionProvider;

  private final Provider<MessagingEventSource> messagingEventSourceProvider;

  /**
   * The support channel's WebSocket client, passed to the manager alongside the messaging
   * connection above, not instead of it.
   */
  private final Provider<SupportMessagingWebSocketClient> supportWsClientProvider;

  private final Provider<AppLifecycleObserver> appLifecycleObserverProvider;

  /**
   * Unlike the other fields, this name drops the Provider suffix but still holds a
   * Provider<TokenProvider>; tokenProvider.get() returns the TokenProvider itself, not another
   * provider.
   */
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<AuthSessionCoordinator> authSessionCoordinatorProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  private final Provider<NotificationDispatcher> notificationDispatcherProvider;

  /**
   * Supplies the same observer type that AppLifecycleObserver_Factory builds; whether the manager
   * gets a shared or a fresh observer depends on this provider's binding.
   */
  private final Provider<ActiveConversationTracker> activeConversationTrackerProvider;

  private final Provider<MutedConversationCache> mutedConversationCacheProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<BannerManager> bannerManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Argument order fixes which field each provider lands in, and create() forwards in the same
   * order. Adding a collaborator therefore means editing the fields, this constructor, create(),
   * get() and newInstance() together.
   */
  public MessagingConnectionManager_Factory(Provider<Context> contextProvider,
      Provider<ManagedWebSocketConnection> messagingWsConnectionProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<SupportMessagingWebSocketClient> supportWsClientProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<TokenProvider> tokenProvider,
      Provider<AuthSessionCoordinator> authSessionCoordinatorProvider,
      Provider<SyncScheduler> syncSchedulerProvider,
      Provider<NotificationDispatcher> notificationDispatcherProvider,
      Provider<ActiveConversationTracker> activeConversationTrackerProvider,
      Provider<MutedConversationCache> mutedConversationCacheProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<BannerManager> bannerManagerProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.messagingWsConnectionProvider = messagingWsConnectionProvider;
    this.messagingEventSourceProvider = messagingEventSourceProvider;
    this.supportWsClientProvider = supportWsClientProvider;
    this.appLifecycleObserverProvider = appLifecycleObserverProvider;
    this.tokenProvider = tokenProvider;
    this.authSessionCoordinatorProvider = authSessionCoordinatorProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
    this.notificationDispatcherProvider = notificationDispatcherProvider;
    this.activeConversationTrackerProvider = activeConversationTrackerProvider;
    this.mutedConversationCacheProvider = mutedConversationCacheProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.bannerManagerProvider = bannerManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  /**
   * Calls each provider exactly once per get(); if any provider throws, no manager is built and
   * the exception reaches the caller.
   */
  @Override
  public MessagingConnectionManager get() {
    return newInstance(contextProvider.get(), messagingWsConnectionProvider.get(), messagingEventSourceProvider.get(), supportWsClientProvider.get(), appLifecycleObserverProvider.get(), tokenProvider.get(), authSessionCoordinatorProvider.get(), syncSchedulerProvider.get(), notificationDispatcherProvider.get(), activeConversationTrackerProvider.get(), mutedConversationCacheProvider.get(), networkMonitorProvider.get(), bannerManagerProvider.get(), userPreferencesProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, taking the providers in identical order.
   */
  public static MessagingConnectionManager_Factory create(Provider<Context> contextProvider,
      Provider<ManagedWebSocketConnection> messagingWsConnectionProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<SupportMessagingWebSocketClient> supportWsClientProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<TokenProvider> tokenProvider,
      Provider<AuthSessionCoordinator> authSessionCoordinatorProvider,
      Provider<SyncScheduler> syncSchedulerProvider,
      Provider<NotificationDispatcher> notificationDispatcherProvider,
      Provider<ActiveConversationTracker> activeConversationTrackerProvider,
      Provider<MutedConversationCache> mutedConversationCacheProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<BannerManager> bannerManagerProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new MessagingConnectionManager_Factory(contextProvider, messagingWsConnectionProvider, messagingEventSourceProvider, supportWsClientProvider, appLifecycleObserverProvider, tokenProvider, authSessionCoordinatorProvider, syncSchedulerProvider, notificationDispatcherProvider, activeConversationTrackerProvider, mutedConversationCacheProvider, networkMonitorProvider, bannerManagerProvider, userPreferencesProvider);
  }

  /**
   * Arguments are forwarded by position to the MessagingConnectionManager constructor, so this
   * parameter list must stay in that constructor's order.
   */
  public static MessagingConnectionManager newInstance(Context context,
      ManagedWebSocketConnection messagingWsConnection,
      MessagingEventSource messagingEventSource, SupportMessagingWebSocketClient supportWsClient,
      AppLifecycleObserver appLifecycleObserver, TokenProvider tokenProvider,
      AuthSessionCoordinator authSessionCoordinator, SyncScheduler syncScheduler,
      NotificationDispatcher notificationDispatcher,
      ActiveConversationTracker activeConversationTracker,
      MutedConversationCache mutedConversationCache, NetworkMonitor networkMonitor,
      BannerManager bannerManager, UserPreferences userPreferences) {
    return new MessagingConnectionManager(context, messagingWsConnection, messagingEventSource, supportWsClient, appLifecycleObserver, tokenProvider, authSessionCoordinator, syncScheduler, notificationDispatcher, activeConversationTracker, mutedConversationCache, networkMonitor, bannerManager, userPreferences);
  }
}
