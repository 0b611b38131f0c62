/*
 * Builds InboxViewModel instances from seventeen providers. They cover messaging actions, events
 * and the socket client, security preferences, conversation tracking and muting, notification
 * cancelling, three use cases, the outbox, the transfer, wallet and context APIs, the funnel
 * tracker and saved state. The constructor and create() only store the providers. get() resolves
 * every one in parameter order and passes the results to newInstance, which calls the
 * InboxViewModel constructor directly. Each get() therefore queries all providers again and yields
 * a new view model.
 */
package com.raldenor.feature.inbox;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.common.messaging.ActiveConversationTracker;
import com.raldenor.core.common.messaging.MutedConversationCache;
import com.raldenor.core.common.messaging.NotificationCanceller;
import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.network.api.ContextApi;
import com.raldenor.core.network.api.TransferApi;
import com.raldenor.core.network.api.WalletApi;
import com.raldenor.feature.inbox.usecase.ConversationUseCase;
import com.raldenor.feature.inbox.usecase.MediaUseCase;
import com.raldenor.feature.inbox.usecase.SendMessageUseCase;
import com.raldenor.shared.messaging.outbox.OutboxRepository;
import com.raldenor.shared.messaging.transport.MessagingEventSource;
import com.raldenor.shared.messaging.transport.MessagingWsActions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxViewModel_Factory implements Factory<InboxViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<MessagingWsActions> messagingWsActionsProvider;

  private final Provider<MessagingEventSource> messagingEventSourceProvider;

  /**
   * MessagingWebSocketClient is built by MessagingWebSocketClient_Factory in this package.
   * Whatever binding feeds this provider decides whether several view models share one client or
   * each receives its own.
   */
  private final Provider<MessagingWebSocketClient> messagingWsClientProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<ActiveConversationTracker> activeConversationTrackerProvider;

  private final Provider<MutedConversationCache> mutedConversationCacheProvider;

  private final Provider<NotificationCanceller> notificationCancellerProvider;

  private final Provider<SendMessageUseCase> sendMessageUseCaseProvider;

  private final Provider<MediaUseCase> mediaUseCaseProvider;

  private final Provider<ConversationUseCase> conversationUseCaseProvider;

  private final Provider<OutboxRepository> outboxRepositoryProvider;

  private final Provider<TransferApi> transferApiProvider;

  private final Provider<WalletApi> walletApiProvider;

  private final Provider<ContextApi> contextApiProvider;

  /**
   * ContactDirectoryViewModel is also injected with a provider of this MessengerFunnelTracker
   * type. Whether both view models see one tracker depends on how this provider is bound, not on
   * this factory.
   */
  private final Provider<MessengerFunnelTracker> funnelTrackerProvider;

  /**
   * Resolved on each get() like the other providers, so the view model receives whatever handle
   * this provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * The field list, this constructor, create(), get() and newInstance must all change together
   * when a dependency is added, removed or reordered. Each one repeats the same seventeen
   * positions.
   */
  public InboxViewModel_Factory(Provider<Context> appContextProvider,
      Provider<MessagingWsActions> messagingWsActionsProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<MessagingWebSocketClient> messagingWsClientProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<ActiveConversationTracker> activeConversationTrackerProvider,
      Provider<MutedConversationCache> mutedConversationCacheProvider,
      Provider<NotificationCanceller> notificationCancellerProvider,
      Provider<SendMessageUseCase> sendMessageUseCaseProvider,
      Provider<MediaUseCase> mediaUseCaseProvider,
      Provider<ConversationUseCase> conversationUseCaseProvider,
      Provider<OutboxRepository> outboxRepositoryProvider,
      Provider<TransferApi> transferApiProvider, Provider<WalletApi> walletApiProvider,
      Provider<ContextApi> contextApiProvider,
      Provider<MessengerFunnelTracker> funnelTrackerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.appContextProvider = appContextProvider;
    this.messagingWsActionsProvider = messagingWsActionsProvider;
    this.messagingEventSourceProvider = messagingEventSourceProvider;
    this.messagingWsClientProvider = messagingWsClientProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.activeConversationTrackerProvider = activeConversationTrackerProvider;
    this.mutedConversationCacheProvider = mutedConversationCacheProvider;
    this.notificationCancellerProvider = notificationCancellerProvider;
    this.sendMessageUseCaseProvider = sendMessageUseCaseProvider;
    this.mediaUseCaseProvider = mediaUseCaseProvider;
    this.conversationUseCaseProvider = conversationUseCaseProvider;
    this.outboxRepositoryProvider = outboxRepositoryProvider;
    this.transferApiProvider = transferApiProvider;
    this.walletApiProvider = walletApiProvider;
    this.contextApiProvider = contextApiProvider;
    this.funnelTrackerProvider = funnelTrackerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public InboxViewModel get() {
    // Each provider's get() runs once per call, left to right from appContextProvider to
    // savedStateHandleProvider. If any provider throws, construction stops, and the providers
    // after it are never queried.
    return newInstance(appContextProvider.get(), messagingWsActionsProvider.get(), messagingEventSourceProvider.get(), messagingWsClientProvider.get(), securityPreferencesProvider.get(), activeConversationTrackerProvider.get(), mutedConversationCacheProvider.get(), notificationCancellerProvider.get(), sendMessageUseCaseProvider.get(), mediaUseCaseProvider.get(), conversationUseCaseProvider.get(), outboxRepositoryProvider.get(), transferApiProvider.get(), walletApiProvider.get(), contextApiProvider.get(), funnelTrackerProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Forwards to the constructor unchanged. It exists so wiring code can obtain the factory through
   * a static method.
   */
  public static InboxViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<MessagingWsActions> messagingWsActionsProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<MessagingWebSocketClient> messagingWsClientProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<ActiveConversationTracker> activeConversationTrackerProvider,
      Provider<MutedConversationCache> mutedConversationCacheProvider,
      Provider<NotificationCanceller> notificationCancellerProvider,
      Provider<SendMessageUseCase> sendMessageUseCaseProvider,
      Provider<MediaUseCase> mediaUseCaseProvider,
      Provider<ConversationUseCase> conversationUseCaseProvider,
      Provider<OutboxRepository> outboxRepositoryProvider,
      Provider<TransferApi> transferApiProvider, Provider<WalletApi> walletApiProvider,
      Provider<ContextApi> contextApiProvider,
      Provider<MessengerFunnelTracker> funnelTrackerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new InboxViewModel_Factory(appContextProvider, messagingWsActionsProvider, messagingEventSourceProvider, messagingWsClientProvider, securityPreferencesProvider, activeConversationTrackerProvider, mutedConversationCacheProvider, notificationCancellerProvider, sendMessageUseCaseProvider, mediaUseCaseProvider, conversationUseCaseProvider, outboxRepositoryProvider, transferApiProvider, walletApiProvider, contextApiProvider, funnelTrackerProvider, savedStateHandleProvider);
  }

  /**
   * newInstance is the only place that calls the InboxViewModel constructor. A change to that
   * constructor's signature must be mirrored here, in get(), and in the provider fields that feed
   * it.
   */
  public static InboxViewModel newInstance(Context appContext,
      MessagingWsActions messagingWsActions, MessagingEventSource messagingEventSource,
      MessagingWebSocketClient messagingWsClient, SecurityPreferences securityPreferences,
      ActiveConversationTracker activeConversationTracker,
      MutedConversationCache mutedConversationCache, NotificationCanceller notificationCanceller,
      SendMessageUseCase sendMessageUseCase, MediaUseCase mediaUseCase,
      ConversationUseCase conversationUseCase, OutboxRepository outboxRepository,
      TransferApi transferApi, WalletApi walletApi, ContextApi contextApi,
      MessengerFunnelTracker funnelTracker, SavedStateHandle savedStateHandle) {
    return new InboxViewModel(appContext, messagingWsActions, messagingEventSource, messagingWsClient, securityPreferences, activeConversationTracker, mutedConversationCache, notificationCanceller, sendMessageUseCase, mediaUseCase, conversationUseCase, outboxRepository, transferApi, walletApi, contextApi, funnelTracker, savedStateHandle);
  }
}
