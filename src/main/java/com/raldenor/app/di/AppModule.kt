/*
 * Maps domain and core interfaces to concrete implementations, so any class in the singleton
 * component that injects one of these interfaces receives the matching class. Each method is an
 * abstract @Binds, so Dagger generates the wiring and no body ever runs. The parameter type must
 * itself be injectable, for example through an @Inject constructor. Every binding carries
 * @Singleton, so one instance is cached per application component for each interface.
 */
package com.raldenor.app.di

import com.raldenor.app.lifecycle.MessagingConnectionManager
import com.raldenor.app.notification.NotificationDispatcher
import com.raldenor.app.service.NodeHealthScheduler
import com.raldenor.app.service.NodeServiceControllerImpl
import com.raldenor.app.version.AppVersionProviderImpl
import com.raldenor.core.common.messaging.NotificationCanceller
import com.raldenor.core.common.notification.NetworkNotifier
import com.raldenor.core.common.version.AppVersionProvider
import com.raldenor.core.network.ConnectionStatusProvider
import com.raldenor.data.device.repository.DeviceRepositoryImpl
import com.raldenor.data.server.repository.AdminRepositoryImpl
import com.raldenor.data.server.repository.ServerRepositoryImpl
import com.raldenor.data.task.repository.TaskRepositoryImpl
import com.raldenor.domain.device.repository.DeviceRepository
import com.raldenor.domain.device.service.NodeServiceController
import com.raldenor.domain.server.repository.AdminRepository
import com.raldenor.domain.server.repository.HeartbeatScheduler
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.task.repository.TaskRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt module that binds application-level interfaces to their implementations.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    @Binds
    @Singleton
    abstract fun bindServerRepository(
        impl: ServerRepositoryImpl
    ): ServerRepository

    @Binds
    @Singleton
    abstract fun bindNodeServiceController(
        impl: NodeServiceControllerImpl
    ): NodeServiceController

    @Binds
    @Singleton
    abstract fun bindDeviceRepository(
        impl: DeviceRepositoryImpl
    ): DeviceRepository

    @Binds
    @Singleton
    abstract fun bindTaskRepository(
        impl: TaskRepositoryImpl
    ): TaskRepository

    /**
     * Heartbeat scheduling is declared in the server domain package but is backed by the app-layer
     * node health scheduler.
     */
    @Binds
    @Singleton
    abstract fun bindHeartbeatScheduler(
        impl: NodeHealthScheduler
    ): HeartbeatScheduler

    @Binds
    @Singleton
    abstract fun bindAdminRepository(
        impl: AdminRepositoryImpl
    ): AdminRepository

    @Binds
    @Singleton
    abstract fun bindAppVersionProvider(
        impl: AppVersionProviderImpl
    ): AppVersionProvider

    /**
     * Connection status for the core network layer is supplied by the messaging connection manager
     * from the lifecycle package.
     */
    @Binds
    @Singleton
    abstract fun bindConnectionStatusProvider(
        impl: MessagingConnectionManager
    ): ConnectionStatusProvider

    @Binds
    @Singleton
    abstract fun bindNetworkNotifier(
        impl: NotificationDispatcher
    ): NetworkNotifier

    @Binds
    @Singleton
    abstract fun bindNotificationCanceller(
        impl: NotificationDispatcher
    ): NotificationCanceller
}
