/*
 * Assembles DashboardViewModel from twenty-one dependencies for dependency injection. The
 * constructor, or the static create(), stores one provider per dependency. Each get() asks every
 * provider for a value, in the constructor's parameter order, and hands the results to
 * newInstance, which invokes the DashboardViewModel constructor. Apart from these final provider
 * fields the factory holds no state, and every get() returns a newly constructed view model. A
 * caller that already holds the dependencies can call newInstance and skip the providers.
 */
package com.raldenor.feature.dashboard;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.common.util.ResourceProvider;
import com.raldenor.core.connectivity.manager.ConnectionManager;
import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.data.repository.MoneyHubRepository;
import com.raldenor.core.data.repository.NetworkJournalRepository;
import com.raldenor.core.data.repository.NetworkPulseRepository;
import com.raldenor.core.network.api.InboxApi;
import com.raldenor.core.offline.queue.OperationQueue;
import com.raldenor.core.offline.sync.SyncManager;
import com.raldenor.domain.device.repository.DeviceRepository;
import com.raldenor.domain.device.service.NodeServiceController;
import com.raldenor.domain.p2p.repository.P2PRepository;
import com.raldenor.domain.server.repository.NodeConfigRepository;
import com.raldenor.domain.server.repository.SecurityRepository;
import com.raldenor.domain.server.repository.ServerRepository;
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase;
import com.raldenor.domain.task.repository.TaskRepository;
import com.raldenor.feature.dashboard.data.DashboardRepository;
import com.raldenor.feature.dashboard.wifi.WiFiModeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  /**
   * The fields keep providers rather than instances, so dependencies are resolved at each get()
   * and not when the factory is made. The scope behind each provider decides whether repeated
   * calls return the same object or a new one.
   */
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<P2PRepository> p2pRepositoryProvider;

  private final Provider<NodeServiceController> nodeServiceControllerProvider;

  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<OperationQueue> operationQueueProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<DashboardRepository> dashboardRepositoryProvider;

  private final Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider;

  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<InboxApi> inboxApiProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  /**
   * This is the provider of the ResourceProvider dependency. Unlike the other fields, its name has
   * no Provider suffix, so resourceProvider.get() returns the ResourceProvider itself and not
   * another provider.
   */
  private final Provider<ResourceProvider> resourceProvider;

  private final Provider<WiFiModeManager> wifiModeManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NetworkPulseRepository> networkPulseRepositoryProvider;

  private final Provider<NetworkJournalRepository> networkJournalRepositoryProvider;

  private final Provider<MoneyHubRepository> moneyHubRepositoryProvider;

  /**
   * SavedStateHandle comes last in every parameter list in this class, matching its place as the
   * final DashboardViewModel constructor argument.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Stores all twenty-one providers without checking them. A null provider fails only later, as a
   * NullPointerException, when get() calls it. The parameter order is fixed and mirrors create()
   * and newInstance, so a new dependency has to be added in the same position in all three.
   */
  public DashboardViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<P2PRepository> p2pRepositoryProvider,
      Provider<NodeServiceController> nodeServiceControllerProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<OperationQueue> operationQueueProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<InboxApi> inboxApiProvider, Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<ResourceProvider> resourceProvider,
      Provider<WiFiModeManager> wifiModeManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<NetworkJournalRepository> networkJournalRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.p2pRepositoryProvider = p2pRepositoryProvider;
    this.nodeServiceControllerProvider = nodeServiceControllerProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.operationQueueProvider = operationQueueProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
    this.generateServerCredentialsUseCaseProvider = generateServerCredentialsUseCaseProvider;
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.inboxApiProvider = inboxApiProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    // The constructor parameter and the field have the same name, resourceProvider. The this.
    // prefix is what makes this store into the field; without it, the parameter would be assigned
    // to itself and the field would stay null.
    this.resourceProvider = resourceProvider;
    this.wifiModeManagerProvider = wifiModeManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.networkPulseRepositoryProvider = networkPulseRepositoryProvider;
    this.networkJournalRepositoryProvider = networkJournalRepositoryProvider;
    this.moneyHubRepositoryProvider = moneyHubRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Produces a new DashboardViewModel on every call by resolving all twenty-one providers at that
   * moment; nothing from earlier calls is reused.
   */
  @Override
  public DashboardViewModel get() {
    // The provider calls run left to right, starting with deviceRepositoryProvider and ending with
    // savedStateHandleProvider as the twenty-first. If, say, the eighth call (syncManagerProvider)
    // throws, the last thirteen providers are never called and no view model is created. A null
    // value from any provider is passed on without a check here.
    return newInstance(deviceRepositoryProvider.get(), serverRepositoryProvider.get(), taskRepositoryProvider.get(), p2pRepositoryProvider.get(), nodeServiceControllerProvider.get(), connectionManagerProvider.get(), operationQueueProvider.get(), syncManagerProvider.get(), dashboardRepositoryProvider.get(), generateServerCredentialsUseCaseProvider.get(), securityRepositoryProvider.get(), nodeConfigRepositoryProvider.get(), inboxApiProvider.get(), securityPreferencesProvider.get(), resourceProvider.get(), wifiModeManagerProvider.get(), userPreferencesProvider.get(), networkPulseRepositoryProvider.get(), networkJournalRepositoryProvider.get(), moneyHubRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static counterpart of the constructor. It takes the same twenty-one providers in the same
   * order and returns a new factory on every call, because nothing is cached here.
   */
  public static DashboardViewModel_Factory create(Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<P2PRepository> p2pRepositoryProvider,
      Provider<NodeServiceController> nodeServiceControllerProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<OperationQueue> operationQueueProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<InboxApi> inboxApiProvider, Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<ResourceProvider> resourceProvider,
      Provider<WiFiModeManager> wifiModeManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<NetworkJournalRepository> networkJournalRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DashboardViewModel_Factory(deviceRepositoryProvider, serverRepositoryProvider, taskRepositoryProvider, p2pRepositoryProvider, nodeServiceControllerProvider, connectionManagerProvider, operationQueueProvider, syncManagerProvider, dashboardRepositoryProvider, generateServerCredentialsUseCaseProvider, securityRepositoryProvider, nodeConfigRepositoryProvider, inboxApiProvider, securityPreferencesProvider, resourceProvider, wifiModeManagerProvider, userPreferencesProvider, networkPulseRepositoryProvider, networkJournalRepositoryProvider, moneyHubRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Build path for callers that already hold the dependencies. No provider is consulted, and the
   * twenty-one arguments go straight to the constructor in the order they are listed.
   */
  public static DashboardViewModel newInstance(DeviceRepository deviceRepository,
      ServerRepository serverRepository, TaskRepository taskRepository,
      P2PRepository p2pRepository, NodeServiceController nodeServiceController,
      ConnectionManager connectionManager, OperationQueue operationQueue, SyncManager syncManager,
      DashboardRepository dashboardRepository,
      GenerateServerCredentialsUseCase generateServerCredentialsUseCase,
      SecurityRepository securityRepository, NodeConfigRepository nodeConfigRepository,
      InboxApi inboxApi, SecurityPreferences securityPreferences, ResourceProvider resourceProvider,
      WiFiModeManager wifiModeManager, UserPreferences userPreferences,
      NetworkPulseRepository networkPulseRepository,
      NetworkJournalRepository networkJournalRepository, MoneyHubRepository moneyHubRepository,
      SavedStateHandle savedStateHandle) {
    // The argument order here must stay in step with the DashboardViewModel constructor's
    // parameter order and with the order used in get().
    return new DashboardViewModel(deviceRepository, serverRepository, taskRepository, p2pRepository, nodeServiceController, connectionManager, operationQueue, syncManager, dashboardRepository, generateServerCredentialsUseCase, securityRepository, nodeConfigRepository, inboxApi, securityPreferences, resourceProvider, wifiModeManager, userPreferences, networkPulseRepository, networkJournalRepository, moneyHubRepository, savedStateHandle);
  }
}
