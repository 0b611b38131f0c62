/*
 * Builds ReferralSyncWorker objects from the per-run context and worker parameters plus three
 * dependencies held as providers: the referral API, the cached referral DAO and the token
 * provider. get reads each provider at call time and passes the values to newInstance, the one
 * place the constructor runs. create is a static wrapper over the constructor, which only stores
 * the providers, so no dependency is created before the first get.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.core.data.room.dao.CachedReferralDao;
import com.raldenor.core.network.api.ReferralApi;
import com.raldenor.core.network.auth.TokenProvider;

import javax.inject.Provider;

public final class ReferralSyncWorker_Factory {
  private final Provider<ReferralApi> referralApiProvider;

  private final Provider<CachedReferralDao> cachedReferralDaoProvider;

  private final Provider<TokenProvider> tokenProvider;

  public ReferralSyncWorker_Factory(Provider<ReferralApi> referralApiProvider,
      Provider<CachedReferralDao> cachedReferralDaoProvider,
      Provider<TokenProvider> tokenProvider) {
    this.referralApiProvider = referralApiProvider;
    this.cachedReferralDaoProvider = cachedReferralDaoProvider;
    this.tokenProvider = tokenProvider;
  }

  public ReferralSyncWorker get(Context appContext, WorkerParameters workerParams) {
    // A new worker is built on every call; whether the API, DAO or token provider are shared
    // between workers depends on what their providers return.
    return newInstance(appContext, workerParams, referralApiProvider.get(), cachedReferralDaoProvider.get(), tokenProvider.get());
  }

  public static ReferralSyncWorker_Factory create(Provider<ReferralApi> referralApiProvider,
      Provider<CachedReferralDao> cachedReferralDaoProvider,
      Provider<TokenProvider> tokenProvider) {
    return new ReferralSyncWorker_Factory(referralApiProvider, cachedReferralDaoProvider, tokenProvider);
  }

  public static ReferralSyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      ReferralApi referralApi, CachedReferralDao cachedReferralDao, TokenProvider tokenProvider) {
    return new ReferralSyncWorker(appContext, workerParams, referralApi, cachedReferralDao, tokenProvider);
  }
}
