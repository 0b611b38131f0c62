/*
 * Builds InvestorSyncWorker objects by joining the two per-run values passed to get, the context
 * and worker parameters, with three dependencies read from injected providers. get resolves each
 * provider at call time and hands everything to newInstance, the one place the worker constructor
 * is called. create is a static wrapper over the constructor.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.core.data.room.dao.CachedInvestorDao;
import com.raldenor.core.network.api.InvestorCabinetApi;
import com.raldenor.core.network.auth.TokenProvider;

import javax.inject.Provider;

public final class InvestorSyncWorker_Factory {
  private final Provider<InvestorCabinetApi> investorApiProvider;

  private final Provider<CachedInvestorDao> cachedInvestorDaoProvider;

  private final Provider<TokenProvider> tokenProvider;

  public InvestorSyncWorker_Factory(Provider<InvestorCabinetApi> investorApiProvider,
      Provider<CachedInvestorDao> cachedInvestorDaoProvider,
      Provider<TokenProvider> tokenProvider) {
    this.investorApiProvider = investorApiProvider;
    this.cachedInvestorDaoProvider = cachedInvestorDaoProvider;
    this.tokenProvider = tokenProvider;
  }

  public InvestorSyncWorker get(Context appContext, WorkerParameters workerParams) {
    // The providers are read here, not in the constructor, so building the factory creates no API,
    // DAO or token object, and each worker gets whatever the providers return at that moment.
    return newInstance(appContext, workerParams, investorApiProvider.get(), cachedInvestorDaoProvider.get(), tokenProvider.get());
  }

  public static InvestorSyncWorker_Factory create(
      Provider<InvestorCabinetApi> investorApiProvider,
      Provider<CachedInvestorDao> cachedInvestorDaoProvider,
      Provider<TokenProvider> tokenProvider) {
    return new InvestorSyncWorker_Factory(investorApiProvider, cachedInvestorDaoProvider, tokenProvider);
  }

  public static InvestorSyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      InvestorCabinetApi investorApi, CachedInvestorDao cachedInvestorDao,
      TokenProvider tokenProvider) {
    return new InvestorSyncWorker(appContext, workerParams, investorApi, cachedInvestorDao, tokenProvider);
  }
}
