/*
 * Wires the messaging contracts: WebSocket actions, inbound events, transport, outbox persistence
 * and sync cursors, plus the DataStore that holds the cursors. One client class fills three roles,
 * including a ManagedWebSocketConnection under the name "inbox", so code that manages that
 * connection must request the @Named("inbox") key. The companion holds the only @Provides method,
 * because @Binds can only alias an existing type and cannot construct a DataStore.
 */
package com.raldenor.app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.raldenor.core.network.websocket.ManagedWebSocketConnection
import com.raldenor.data.messaging.DataStoreSyncCursorStoreImpl
import com.raldenor.data.messaging.MessagingTransportImpl
import com.raldenor.data.messaging.RoomOutboxRepositoryImpl
import com.raldenor.feature.inbox.MessagingWebSocketClient
import com.raldenor.shared.messaging.outbox.OutboxRepository
import com.raldenor.shared.messaging.sync.SyncCursorStore
import com.raldenor.shared.messaging.transport.MessagingEventSource
import com.raldenor.shared.messaging.transport.MessagingTransport
import com.raldenor.shared.messaging.transport.MessagingWsActions
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton

/**
 * Hilt bindings for :shared-messaging contracts.
 *
 * Live bindings:
 * - [MessagingWsActions] ← feature:inbox [MessagingWebSocketClient]
 * - [MessagingEventSource] ← same instance
 * - [MessagingTransport] ← [MessagingTransportImpl]
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class MessagingModule {

    @Binds @Singleton
    abstract fun bindMessagingWsActions(
        impl: MessagingWebSocketClient,
    ): MessagingWsActions

    /**
     * This is the same class as above, so actions and events come from one connection object when
     * the client is singleton-scoped.
     */
    @Binds @Singleton
    abstract fun bindMessagingEventSource(
        impl: MessagingWebSocketClient,
    ): MessagingEventSource

    /**
     * Without the qualifier, this binding would collide with any other unqualified
     * ManagedWebSocketConnection in the graph.
     */
    @Binds @Singleton
    @Named("inbox")
    abstract fun bindInboxManagedWsConnection(
        impl: MessagingWebSocketClient,
    ): ManagedWebSocketConnection

    @Binds @Singleton
    abstract fun bindMessagingTransport(
        impl: MessagingTransportImpl,
    ): MessagingTransport

    @Binds @Singleton
    abstract fun bindOutboxRepository(
        impl: RoomOutboxRepositoryImpl,
    ): OutboxRepository

    @Binds @Singleton
    abstract fun bindSyncCursorStore(
        impl: DataStoreSyncCursorStoreImpl,
    ): SyncCursorStore

    companion object {
        @Provides @Singleton
        @Named("messaging_cursors")
        fun provideMessagingCursorDataStore(
            @ApplicationContext context: Context,
        ): DataStore<Preferences> = PreferenceDataStoreFactory.create(
            produceFile = { context.preferencesDataStoreFile("messaging_cursors") },
        )
    }
}
