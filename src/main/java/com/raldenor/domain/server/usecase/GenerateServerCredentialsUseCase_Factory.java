/*
 * Builds GenerateServerCredentialsUseCase instances for Dagger by taking a SecurityRepository and
 * a NodeConfigRepository from their providers and passing them to the use case's constructor. The
 * get method resolves both providers on each call and hands the results to the static newInstance,
 * which callers can also use directly when they already hold the repositories. The factory keeps
 * no state apart from the two provider references it is given.
 */
package com.raldenor.domain.server.usecase;

import com.raldenor.domain.server.repository.NodeConfigRepository;
import com.raldenor.domain.server.repository.SecurityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GenerateServerCredentialsUseCase_Factory implements Factory<GenerateServerCredentialsUseCase> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  public GenerateServerCredentialsUseCase_Factory(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
  }

  @Override
  public GenerateServerCredentialsUseCase get() {
    // Both providers are asked afresh on every call, in the constructor's parameter order, so
    // whether the repositories are shared across use cases depends on the providers' own scoping
    // and not on this factory.
    return newInstance(securityRepositoryProvider.get(), nodeConfigRepositoryProvider.get());
  }

  public static GenerateServerCredentialsUseCase_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider) {
    return new GenerateServerCredentialsUseCase_Factory(securityRepositoryProvider, nodeConfigRepositoryProvider);
  }

  public static GenerateServerCredentialsUseCase newInstance(
      SecurityRepository securityRepository, NodeConfigRepository nodeConfigRepository) {
    return new GenerateServerCredentialsUseCase(securityRepository, nodeConfigRepository);
  }
}
