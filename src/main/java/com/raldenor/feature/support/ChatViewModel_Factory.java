/*
 * Builds ChatViewModel instances from seven injected providers: an application context, a saved
 * state handle, the support repository, the messaging API, the support web socket client, an
 * active conversation tracker and a notification canceller. The constructor, or create, stores the
 * providers. Each get then resolves all seven in that order and passes the results to newInstance,
 * which calls the ChatViewModel constructor. Nothing is cached here, so every get builds a new
 * view model.
 */
package com.raldenor.feature.support;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.common.messaging.ActiveConversationTracker;
import com.raldenor.core.common.messaging.NotificationCanceller;
import com.raldenor.core.network.api.MessagingApi;
import com.raldenor.domain.support.repository.SupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SupportRepository> repositoryProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  /**
   * SupportMessagingWebSocketClient_Factory in this package is one Factory that can back this
   * provider.
   */
  private final Provider<SupportMessagingWebSocketClient> messagingWebSocketClientProvider;

  private final Provider<ActiveConversationTracker> activeConversationTrackerProvider;

  private final Provider<NotificationCanceller> notificationCancellerProvider;

  public ChatViewModel_Factory(Provider<Context> appContextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SupportRepository> repositoryProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<SupportMessagingWebSocketClient> messagingWebSocketClientProvider,
      Provider<ActiveConversationTracker> activeConversationTrackerProvider,
      Provider<NotificationCanceller> notificationCancellerProvider) {
    this.appContextProvider = appContextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.messagingApiProvider = messagingApiProvider;
    this.messagingWebSocketClientProvider = messagingWebSocketClientProvider;
    this.activeConversationTrackerProvider = activeConversationTrackerProvider;
    this.notificationCancellerProvider = notificationCancellerProvider;
  }

  @Override
  public ChatViewModel get() {
    // Each provider is asked once per call. Whether the dependencies are fresh or shared depends
    // on how each provider is scoped, so two view models may share one repository or web socket
    // client.
    return newInstance(appContextProvider.get(), savedStateHandleProvider.get(), repositoryProvider.get(), messagingApiProvider.get(), messagingWebSocketClientProvider.get(), activeConversationTrackerProvider.get(), notificationCancellerProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SupportRepository> repositoryProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<SupportMessagingWebSocketClient> messagingWebSocketClientProvider,
      Provider<ActiveConversationTracker> activeConversationTrackerProvider,
      Provider<NotificationCanceller> notificationCancellerProvider) {
    return new ChatViewModel_Factory(appContextProvider, savedStateHandleProvider, repositoryProvider, messagingApiProvider, messagingWebSocketClientProvider, activeConversationTrackerProvider, notificationCancellerProvider);
  }

  /**
   * Lets a caller that already holds all seven dependencies build the view model without going
   * through providers.
   */
  public static ChatViewModel newInstance(Context appContext, SavedStateHandle savedStateHandle,
      SupportRepository repository, MessagingApi messagingApi,
      SupportMessagingWebSocketClient messagingWebSocketClient,
      ActiveConversationTracker activeConversationTracker,
      NotificationCanceller notificationCanceller) {
    // Arguments are positional, so their order here must follow the ChatViewModel constructor's
    // parameter order.
    return new ChatViewModel(appContext, savedStateHandle, repository, messagingApi, messagingWebSocketClient, activeConversationTracker, notificationCanceller);
  }
}
