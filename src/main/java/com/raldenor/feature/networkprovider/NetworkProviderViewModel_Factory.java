/*
 * Builds NetworkProviderViewModel for Dagger from fourteen dependency providers. create() and the
 * constructor only store the providers, so building the factory resolves nothing. Each get()
 * resolves every provider and passes the results in a fixed order to newInstance, which calls the
 * view model constructor. The fields, constructor, create(), get() and newInstance all list the
 * dependencies in the same order and must be changed together.
 */
package com.raldenor.feature.networkprovider;

import android.content.Context;

import com.raldenor.core.common.notification.NetworkNotifier;
import com.raldenor.core.connectivity.monitor.NetworkMonitor;
import com.raldenor.core.connectivity.monitor.SpeedTester;
import com.raldenor.core.connectivity.provider.CarrierInfoProvider;
import com.raldenor.core.connectivity.provider.ExternalIpProvider;
import com.raldenor.core.connectivity.provider.WifiInfoProvider;
import com.raldenor.core.data.repository.NetworkJournalRepository;
import com.raldenor.core.data.repository.NetworkPulseRepository;
import com.raldenor.core.network.api.NodeApi;
import com.raldenor.core.network.api.ProviderApi;
import com.raldenor.domain.p2p.repository.P2PRepository;
import com.raldenor.domain.server.repository.HeartbeatScheduler;
import com.raldenor.domain.server.repository.NodeConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkProviderViewModel_Factory implements Factory<NetworkProviderViewModel> {
  /**
   * There is one provider field for each argument that newInstance passes to the view model. Each
   * provider is held unresolved until get() runs.
   */
  private final Provider<P2PRepository> p2pRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<SpeedTester> speedTesterProvider;

  private final Provider<CarrierInfoProvider> carrierInfoProvider;

  private final Provider<WifiInfoProvider> wifiInfoProvider;

  private final Provider<ExternalIpProvider> externalIpProvider;

  private final Provider<ProviderApi> providerApiProvider;

  private final Provider<NodeApi> nodeApiProvider;

  private final Provider<NetworkNotifier> networkNotifierProvider;

  /**
   * The Context arrives through a provider like every other dependency; which Context it is
   * depends on the binding that supplies it.
   */
  private final Provider<Context> contextProvider;

  private final Provider<NetworkPulseRepository> networkPulseRepositoryProvider;

  private final Provider<NetworkJournalRepository> networkJournalRepositoryProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<HeartbeatScheduler> heartbeatSchedulerProvider;

  /**
   * Only assigns the fields. The parameter order here is the order that create() passes the
   * providers in positionally, so the two must stay aligned.
   */
  public NetworkProviderViewModel_Factory(Provider<P2PRepository> p2pRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SpeedTester> speedTesterProvider,
      Provider<CarrierInfoProvider> carrierInfoProvider,
      Provider<WifiInfoProvider> wifiInfoProvider,
      Provider<ExternalIpProvider> externalIpProvider, Provider<ProviderApi> providerApiProvider,
      Provider<NodeApi> nodeApiProvider, Provider<NetworkNotifier> networkNotifierProvider,
      Provider<Context> contextProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<NetworkJournalRepository> networkJournalRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<HeartbeatScheduler> heartbeatSchedulerProvider) {
    this.p2pRepositoryProvider = p2pRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.speedTesterProvider = speedTesterProvider;
    this.carrierInfoProvider = carrierInfoProvider;
    this.wifiInfoProvider = wifiInfoProvider;
    this.externalIpProvider = externalIpProvider;
    this.providerApiProvider = providerApiProvider;
    this.nodeApiProvider = nodeApiProvider;
    this.networkNotifierProvider = networkNotifierProvider;
    this.contextProvider = contextProvider;
    this.networkPulseRepositoryProvider = networkPulseRepositoryProvider;
    this.networkJournalRepositoryProvider = networkJournalRepositoryProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.heartbeatSchedulerProvider = heartbeatSchedulerProvider;
  }

  @Override
  public NetworkProviderViewModel get() {
    // Java evaluates these arguments left to right, so the providers are resolved in field order
    // on every call and a fresh view model is built. If one provider throws, construction stops
    // and the providers after it are not queried. Whether a dependency is shared across view
    // models depends on its binding's scope, not on this factory.
    return newInstance(p2pRepositoryProvider.get(), networkMonitorProvider.get(), speedTesterProvider.get(), carrierInfoProvider.get(), wifiInfoProvider.get(), externalIpProvider.get(), providerApiProvider.get(), nodeApiProvider.get(), networkNotifierProvider.get(), contextProvider.get(), networkPulseRepositoryProvider.get(), networkJournalRepositoryProvider.get(), nodeConfigRepositoryProvider.get(), heartbeatSchedulerProvider.get());
  }

  /**
   * Wraps the fourteen providers in a new factory without resolving any of them, so the dependency
   * graph is touched only when get() runs.
   */
  public static NetworkProviderViewModel_Factory create(
      Provider<P2PRepository> p2pRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<SpeedTester> speedTesterProvider,
      Provider<CarrierInfoProvider> carrierInfoProvider,
      Provider<WifiInfoProvider> wifiInfoProvider,
      Provider<ExternalIpProvider> externalIpProvider, Provider<ProviderApi> providerApiProvider,
      Provider<NodeApi> nodeApiProvider, Provider<NetworkNotifier> networkNotifierProvider,
      Provider<Context> contextProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<NetworkJournalRepository> networkJournalRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<HeartbeatScheduler> heartbeatSchedulerProvider) {
    return new NetworkProviderViewModel_Factory(p2pRepositoryProvider, networkMonitorProvider, speedTesterProvider, carrierInfoProvider, wifiInfoProvider, externalIpProvider, providerApiProvider, nodeApiProvider, networkNotifierProvider, contextProvider, networkPulseRepositoryProvider, networkJournalRepositoryProvider, nodeConfigRepositoryProvider, heartbeatSchedulerProvider);
  }

  /**
   * Constructs the view model directly from already resolved dependencies, bypassing the
   * providers. The argument order mirrors get(), so adding a dependency means extending the
   * fields, the constructor, create(), get() and this method together.
   */
  public static NetworkProviderViewModel newInstance(P2PRepository p2pRepository,
      NetworkMonitor networkMonitor, SpeedTester speedTester,
      CarrierInfoProvider carrierInfoProvider, WifiInfoProvider wifiInfoProvider,
      ExternalIpProvider externalIpProvider, ProviderApi providerApi, NodeApi nodeApi,
      NetworkNotifier networkNotifier, Context context,
      NetworkPulseRepository networkPulseRepository,
      NetworkJournalRepository networkJournalRepository, NodeConfigRepository nodeConfigRepository,
      HeartbeatScheduler heartbeatScheduler) {
    return new NetworkProviderViewModel(p2pRepository, networkMonitor, speedTester, carrierInfoProvider, wifiInfoProvider, externalIpProvider, providerApi, nodeApi, networkNotifier, context, networkPulseRepository, networkJournalRepository, nodeConfigRepository, heartbeatScheduler);
  }
}
