/*
 * Assembles a KtorServerManager from five dependencies: a TaskHandler, the JavaScript and VM HTTP
 * servers, SecurityPreferences and a CertificateGenerator. The constructor and create() only keep
 * the five Providers, and nothing is resolved until get(). get() pulls one value from each
 * Provider and forwards them to newInstance, which calls the KtorServerManager constructor with
 * the same argument order.
 */
package com.raldenor.data.server.ktor;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.data.server.ktor.handler.TaskHandler;
import com.raldenor.data.server.ssl.CertificateGenerator;
import com.raldenor.data.task.executor.JsHttpServer;
import com.raldenor.data.task.proot.VmHttpServer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KtorServerManager_Factory implements Factory<KtorServerManager> {
  private final Provider<TaskHandler> taskHandlerProvider;

  private final Provider<JsHttpServer> jsHttpServerProvider;

  private final Provider<VmHttpServer> vmHttpServerProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<CertificateGenerator> certificateGeneratorProvider;

  public KtorServerManager_Factory(Provider<TaskHandler> taskHandlerProvider,
      Provider<JsHttpServer> jsHttpServerProvider, Provider<VmHttpServer> vmHttpServerProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<CertificateGenerator> certificateGeneratorProvider) {
    this.taskHandlerProvider = taskHandlerProvider;
    this.jsHttpServerProvider = jsHttpServerProvider;
    this.vmHttpServerProvider = vmHttpServerProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.certificateGeneratorProvider = certificateGeneratorProvider;
  }

  @Override
  public KtorServerManager get() {
    // Providers are resolved left to right, TaskHandler first and CertificateGenerator last, so an
    // exception from an earlier Provider stops the later ones from being asked. A new manager is
    // constructed on every call; any sharing of the servers or preferences comes only from how
    // their Providers are bound.
    return newInstance(taskHandlerProvider.get(), jsHttpServerProvider.get(), vmHttpServerProvider.get(), securityPreferencesProvider.get(), certificateGeneratorProvider.get());
  }

  public static KtorServerManager_Factory create(Provider<TaskHandler> taskHandlerProvider,
      Provider<JsHttpServer> jsHttpServerProvider, Provider<VmHttpServer> vmHttpServerProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<CertificateGenerator> certificateGeneratorProvider) {
    return new KtorServerManager_Factory(taskHandlerProvider, jsHttpServerProvider, vmHttpServerProvider, securityPreferencesProvider, certificateGeneratorProvider);
  }

  /**
   * Takes the five dependencies in exactly the constructor's order so they pass straight through,
   * which also lets callers build a manager without any Providers.
   */
  public static KtorServerManager newInstance(TaskHandler taskHandler,
      JsHttpServer jsHttpServer, VmHttpServer vmHttpServer,
      SecurityPreferences securityPreferences, CertificateGenerator certificateGenerator) {
    return new KtorServerManager(taskHandler, jsHttpServer, vmHttpServer, securityPreferences, certificateGenerator);
  }
}
