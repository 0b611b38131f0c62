/*
 * Builds BalanceSyncWorker by joining the Context and WorkerParameters given at run time with four
 * injected services: CabinetApi, CachedBalanceDao, TokenProvider and NotificationDispatcher.
 * BalanceSyncWorker_AssistedFactory_Impl holds one instance of this class and calls get() for each
 * worker it creates. get() resolves every provider on that call and hands all six values to
 * newInstance, which only calls the constructor.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.app.notification.NotificationDispatcher;
import com.raldenor.core.data.room.dao.CachedBalanceDao;
import com.raldenor.core.network.api.CabinetApi;
import com.raldenor.core.network.auth.TokenProvider;

import javax.inject.Provider;

public final class BalanceSyncWorker_Factory {
  private final Provider<CabinetApi> cabinetApiProvider;

  private final Provider<CachedBalanceDao> cachedBalanceDaoProvider;

  /**
   * Named tokenProvider rather than after the wrapper, yet it is a Provider of TokenProvider; call
   * get() on it to reach the service.
   */
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<NotificationDispatcher> notificationDispatcherProvider;

  public BalanceSyncWorker_Factory(Provider<CabinetApi> cabinetApiProvider,
      Provider<CachedBalanceDao> cachedBalanceDaoProvider, Provider<TokenProvider> tokenProvider,
      Provider<NotificationDispatcher> notificationDispatcherProvider) {
    this.cabinetApiProvider = cabinetApiProvider;
    this.cachedBalanceDaoProvider = cachedBalanceDaoProvider;
    this.tokenProvider = tokenProvider;
    this.notificationDispatcherProvider = notificationDispatcherProvider;
  }

  public BalanceSyncWorker get(Context appContext, WorkerParameters workerParams) {
    // Providers are resolved in constructor-argument order. If any provider throws, no worker is
    // built and the exception reaches the assisted factory's create.
    return newInstance(appContext, workerParams, cabinetApiProvider.get(), cachedBalanceDaoProvider.get(), tokenProvider.get(), notificationDispatcherProvider.get());
  }

  public static BalanceSyncWorker_Factory create(Provider<CabinetApi> cabinetApiProvider,
      Provider<CachedBalanceDao> cachedBalanceDaoProvider, Provider<TokenProvider> tokenProvider,
      Provider<NotificationDispatcher> notificationDispatcherProvider) {
    return new BalanceSyncWorker_Factory(cabinetApiProvider, cachedBalanceDaoProvider, tokenProvider, notificationDispatcherProvider);
  }

  /**
   * Argument order must match the BalanceSyncWorker constructor, since the four services are
   * passed by position.
   */
  public static BalanceSyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      CabinetApi cabinetApi, CachedBalanceDao cachedBalanceDao, TokenProvider tokenProvider,
      NotificationDispatcher notificationDispatcher) {
    return new BalanceSyncWorker(appContext, workerParams, cabinetApi, cachedBalanceDao, tokenProvider, notificationDispatcher);
  }
}
