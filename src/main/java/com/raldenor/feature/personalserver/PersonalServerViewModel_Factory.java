/*
 * Builds a PersonalServerViewModel for dependency injection from seven providers. They supply
 * ServerRepository, P2PRepository, GenerateServerCredentialsUseCase, SecurityRepository,
 * NodeConfigRepository, WebSocketTaskClient and a Context. The constructor only stores the
 * providers. get() resolves all seven and passes them through newInstance() to the ViewModel
 * constructor, so no ViewModel is built before get() is called. create() is the static way to wire
 * the providers in, and newInstance() builds the ViewModel from objects the caller already holds.
 */
package com.raldenor.feature.personalserver;

import android.content.Context;

import com.raldenor.data.server.websocket.WebSocketTaskClient;
import com.raldenor.domain.p2p.repository.P2PRepository;
import com.raldenor.domain.server.repository.NodeConfigRepository;
import com.raldenor.domain.server.repository.SecurityRepository;
import com.raldenor.domain.server.repository.ServerRepository;
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersonalServerViewModel_Factory implements Factory<PersonalServerViewModel> {
  /**
   * Each dependency is kept as a Provider, so it is requested from that provider on every get()
   * call rather than once at construction.
   */
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<P2PRepository> p2pRepositoryProvider;

  private final Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider;

  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<WebSocketTaskClient> webSocketTaskClientProvider;

  private final Provider<Context> appContextProvider;

  /**
   * The parameter order here matches the order in create(), newInstance() and the ViewModel
   * constructor. Adding or removing a dependency means updating all four in step.
   */
  public PersonalServerViewModel_Factory(Provider<ServerRepository> serverRepositoryProvider,
      Provider<P2PRepository> p2pRepositoryProvider,
      Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<WebSocketTaskClient> webSocketTaskClientProvider,
      Provider<Context> appContextProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.p2pRepositoryProvider = p2pRepositoryProvider;
    this.generateServerCredentialsUseCaseProvider = generateServerCredentialsUseCaseProvider;
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.webSocketTaskClientProvider = webSocketTaskClientProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PersonalServerViewModel get() {
    // Java evaluates these arguments left to right, so serverRepositoryProvider is asked first and
    // appContextProvider last. Each call returns a new ViewModel.
    return newInstance(serverRepositoryProvider.get(), p2pRepositoryProvider.get(), generateServerCredentialsUseCaseProvider.get(), securityRepositoryProvider.get(), nodeConfigRepositoryProvider.get(), webSocketTaskClientProvider.get(), appContextProvider.get());
  }

  public static PersonalServerViewModel_Factory create(
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<P2PRepository> p2pRepositoryProvider,
      Provider<GenerateServerCredentialsUseCase> generateServerCredentialsUseCaseProvider,
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<WebSocketTaskClient> webSocketTaskClientProvider,
      Provider<Context> appContextProvider) {
    return new PersonalServerViewModel_Factory(serverRepositoryProvider, p2pRepositoryProvider, generateServerCredentialsUseCaseProvider, securityRepositoryProvider, nodeConfigRepositoryProvider, webSocketTaskClientProvider, appContextProvider);
  }

  /**
   * Builds the ViewModel straight from ready instances, with no providers involved.
   */
  public static PersonalServerViewModel newInstance(ServerRepository serverRepository,
      P2PRepository p2pRepository,
      GenerateServerCredentialsUseCase generateServerCredentialsUseCase,
      SecurityRepository securityRepository, NodeConfigRepository nodeConfigRepository,
      WebSocketTaskClient webSocketTaskClient, Context appContext) {
    return new PersonalServerViewModel(serverRepository, p2pRepository, generateServerCredentialsUseCase, securityRepository, nodeConfigRepository, webSocketTaskClient, appContext);
  }
}
