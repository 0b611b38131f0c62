/*
 * Sets seven fields of a MainActivity from Dagger providers, among them an APK downloader, an auth
 * session coordinator, a referral API and a messaging connection manager. The constructor, or
 * create, stores one Provider per field. injectMembers then takes one value from each provider and
 * passes it to the matching static inject method, which assigns that field on the activity. The
 * writes always follow the same order, from apkDownloader to messagingConnectionManager, and the
 * class keeps no state beyond the providers themselves.
 */
package com.raldenor.app;

import com.raldenor.app.lifecycle.MessagingConnectionManager;
import com.raldenor.app.update.ApkDownloader;
import com.raldenor.app.worker.SyncScheduler;
import com.raldenor.core.common.messaging.BannerManager;
import com.raldenor.core.network.api.ReferralApi;
import com.raldenor.shared.auth.install.InstallTokenExchangeService;
import com.raldenor.shared.auth.session.AuthSessionCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // There is one provider per injected MainActivity field. Each is set once in the constructor and
  // never replaced, so the same provider serves every injectMembers call.
  private final Provider<ApkDownloader> apkDownloaderProvider;

  private final Provider<AuthSessionCoordinator> authSessionCoordinatorProvider;

  private final Provider<BannerManager> bannerManagerProvider;

  private final Provider<ReferralApi> referralApiProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  private final Provider<InstallTokenExchangeService> installTokenExchangeServiceProvider;

  private final Provider<MessagingConnectionManager> messagingConnectionManagerProvider;

  public MainActivity_MembersInjector(Provider<ApkDownloader> apkDownloaderProvider,
      Provider<AuthSessionCoordinator> authSessionCoordinatorProvider,
      Provider<BannerManager> bannerManagerProvider,
      Provider<ReferralApi> referralApiProvider,
      Provider<SyncScheduler> syncSchedulerProvider,
      Provider<InstallTokenExchangeService> installTokenExchangeServiceProvider,
      Provider<MessagingConnectionManager> messagingConnectionManagerProvider) {
    this.apkDownloaderProvider = apkDownloaderProvider;
    this.authSessionCoordinatorProvider = authSessionCoordinatorProvider;
    this.bannerManagerProvider = bannerManagerProvider;
    this.referralApiProvider = referralApiProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
    this.installTokenExchangeServiceProvider = installTokenExchangeServiceProvider;
    this.messagingConnectionManagerProvider = messagingConnectionManagerProvider;
  }

  // Does nothing beyond calling the constructor. Each argument position is bound to one field, and
  // since the provider types all differ, mixing up the order fails to compile rather than
  // injecting the wrong field.
  public static MembersInjector<MainActivity> create(
      Provider<ApkDownloader> apkDownloaderProvider,
      Provider<AuthSessionCoordinator> authSessionCoordinatorProvider,
      Provider<BannerManager> bannerManagerProvider, Provider<ReferralApi> referralApiProvider,
      Provider<SyncScheduler> syncSchedulerProvider,
      Provider<InstallTokenExchangeService> installTokenExchangeServiceProvider,
      Provider<MessagingConnectionManager> messagingConnectionManagerProvider) {
    return new MainActivity_MembersInjector(apkDownloaderProvider, authSessionCoordinatorProvider, bannerManagerProvider, referralApiProvider, syncSchedulerProvider, installTokenExchangeServiceProvider, messagingConnectionManagerProvider);
  }

  // Calls get() on each provider once per invocation, just before writing that field. If a get()
  // throws, the fields written before it keep their new values and the fields after it are left as
  // they were, so the activity can end up partly injected.
  @Override
  public void injectMembers(MainActivity instance) {
    injectApkDownloader(instance, apkDownloaderProvider.get());
    injectAuthSessionCoordinator(instance, authSessionCoordinatorProvider.get());
    injectBannerManager(instance, bannerManagerProvider.get());
    injectReferralApi(instance, referralApiProvider.get());
    injectSyncScheduler(instance, syncSchedulerProvider.get());
    injectInstallTokenExchangeService(instance, installTokenExchangeServiceProvider.get());
    injectMessagingConnectionManager(instance, messagingConnectionManagerProvider.get());
  }

  // Each static inject method writes its field with no check. Passing null stores null, and a null
  // instance throws NullPointerException at the assignment. These methods can also be called on
  // their own to set a single field without going through a provider.
  public static void injectApkDownloader(MainActivity instance, ApkDownloader apkDownloader) {
    instance.apkDownloader = apkDownloader;
  }

  public static void injectAuthSessionCoordinator(MainActivity instance,
      AuthSessionCoordinator authSessionCoordinator) {
    instance.authSessionCoordinator = authSessionCoordinator;
  }

  public static void injectBannerManager(MainActivity instance, BannerManager bannerManager) {
    instance.bannerManager = bannerManager;
  }

  public static void injectReferralApi(MainActivity instance, ReferralApi referralApi) {
    instance.referralApi = referralApi;
  }

  public static void injectSyncScheduler(MainActivity instance, SyncScheduler syncScheduler) {
    instance.syncScheduler = syncScheduler;
  }

  public static void injectInstallTokenExchangeService(MainActivity instance,
      InstallTokenExchangeService installTokenExchangeService) {
    instance.installTokenExchangeService = installTokenExchangeService;
  }

  public static void injectMessagingConnectionManager(MainActivity instance,
      MessagingConnectionManager messagingConnectionManager) {
    instance.messagingConnectionManager = messagingConnectionManager;
  }
}
