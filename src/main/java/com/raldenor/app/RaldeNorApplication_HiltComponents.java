/*
 * Declares the Dagger component tree Hilt uses to inject this application. SingletonC is the root,
 * with ActivityRetainedC and ServiceC beneath it. ActivityC and ViewModelC sit under
 * ActivityRetainedC, FragmentC and ViewC under ActivityC, and ViewWithFragmentC under FragmentC. A
 * parent learns of each child through a small builder module: its subcomponents attribute names
 * the child, and its @Binds method exposes the child's Builder as the matching Hilt builder
 * interface. Hilt's component managers fetch those builders through the entry-point interfaces
 * each parent implements, so a child graph can only be built after its parent exists. A module
 * listed on a component makes its bindings visible to that component and every component below it,
 * never to its parent.
 */
package com.raldenor.app;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.raldenor.app.di.AppModule;
import com.raldenor.app.di.MessagingModule;
import com.raldenor.app.di.NetworkModuleBridge;
import com.raldenor.app.di.WorkManagerModule;
import com.raldenor.app.navigation.RoleSwitchViewModel_HiltModules;
import com.raldenor.app.receiver.BootReceiver_GeneratedInjector;
import com.raldenor.app.service.MessagingForegroundService_GeneratedInjector;
import com.raldenor.app.service.NodeForegroundService_GeneratedInjector;
import com.raldenor.app.service.NodeHealthWorker_HiltModule;
import com.raldenor.app.ui.InAppMessageViewModel_HiltModules;
import com.raldenor.app.update.UpdateCheckWorker_HiltModule;
import com.raldenor.app.worker.BalanceSyncWorker_HiltModule;
import com.raldenor.app.worker.ContextSnapshotSyncWorker_HiltModule;
import com.raldenor.app.worker.InboxSyncWorker_HiltModule;
import com.raldenor.app.worker.InvestorSyncWorker_HiltModule;
import com.raldenor.app.worker.PushPollWorker_HiltModule;
import com.raldenor.app.worker.ReferralSyncWorker_HiltModule;
import com.raldenor.core.connectivity.di.ConnectivityModule;
import com.raldenor.core.data.di.DataBindingsModule;
import com.raldenor.core.data.di.DataModule;
import com.raldenor.core.data.di.FeedbackModule;
import com.raldenor.core.network.retrofit.NetworkModule;
import com.raldenor.core.offline.di.OfflineModule;
import com.raldenor.data.marketplace.di.MarketplaceDataModule;
import com.raldenor.data.p2p.di.P2PModule;
import com.raldenor.data.privatevm.PrivateVmModule;
import com.raldenor.data.referral.di.ReferralDataModule;
import com.raldenor.data.repository.auth.shared.SharedAuthBindingsModule;
import com.raldenor.data.repository.di.RepositoryModule;
import com.raldenor.data.support.di.SupportDataBinderModule;
import com.raldenor.data.support.di.SupportDataProviderModule;
import com.raldenor.data.task.worker.NodeWorker_HiltModule;
import com.raldenor.feature.admin.AdminViewModel_HiltModules;
import com.raldenor.feature.admin.screens.NodeDetailsViewModel_HiltModules;
import com.raldenor.feature.admin.screens.TaskDetailsViewModel_HiltModules;
import com.raldenor.feature.admin.screens.UserDetailsViewModel_HiltModules;
import com.raldenor.feature.advertisercabinet.AdvertiserCabinetModule;
import com.raldenor.feature.advertisercabinet.AdvertiserCabinetViewModel_HiltModules;
import com.raldenor.feature.agentcabinet.AgentCabinetViewModel_HiltModules;
import com.raldenor.feature.auth.AuthLocaleViewModel_HiltModules;
import com.raldenor.feature.auth.forgotpassword.ForgotPasswordViewModel_HiltModules;
import com.raldenor.feature.auth.login.LoginViewModel_HiltModules;
import com.raldenor.feature.auth.register.RegisterViewModel_HiltModules;
import com.raldenor.feature.auth.roleselection.RoleSelectionViewModel_HiltModules;
import com.raldenor.feature.auth.twofactor.TwoFactorVerifyViewModel_HiltModules;
import com.raldenor.feature.customercabinet.AmmProofViewModel_HiltModules;
import com.raldenor.feature.customercabinet.ArbitrageViewModel_HiltModules;
import com.raldenor.feature.customercabinet.CabinetViewModel_HiltModules;
import com.raldenor.feature.customercabinet.ExchangeOrdersViewModel_HiltModules;
import com.raldenor.feature.customercabinet.ProxyViewModel_HiltModules;
import com.raldenor.feature.customercabinet.ReadOnlyOrdersViewModel_HiltModules;
import com.raldenor.feature.customercabinet.SwapViewModel_HiltModules;
import com.raldenor.feature.customercabinet.TerminalViewModel_HiltModules;
import com.raldenor.feature.customercabinet.TransferHistoryViewModel_HiltModules;
import com.raldenor.feature.customercabinet.TransferReceiptViewModel_HiltModules;
import com.raldenor.feature.customercabinet.WalletViewModel_HiltModules;
import com.raldenor.feature.dashboard.DashboardViewModel_HiltModules;
import com.raldenor.feature.dashboard.di.DashboardModule;
import com.raldenor.feature.devices.DevicesViewModel_HiltModules;
import com.raldenor.feature.devices.di.DevicesModule;
import com.raldenor.feature.inbox.ContactDirectoryViewModel_HiltModules;
import com.raldenor.feature.inbox.InboxViewModel_HiltModules;
import com.raldenor.feature.inbox.NotificationCenterViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.BuyPositionViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.ConvertViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.FiatWithdrawViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.InvestorCabinetViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.PremiumViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.TopUpViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.UpgradePositionViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.WalletChangeViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.WithdrawViewModel_HiltModules;
import com.raldenor.feature.investor_cabinet.market.InvestorMarketViewModel_HiltModules;
import com.raldenor.feature.marketplace.MarketplaceViewModel_HiltModules;
import com.raldenor.feature.networkprovider.NetworkProviderViewModel_HiltModules;
import com.raldenor.feature.networkprovider.ProviderMiningStatsViewModel_HiltModules;
import com.raldenor.feature.networkprovider.ProviderWithdrawViewModel_HiltModules;
import com.raldenor.feature.networkprovider.WifiWatchWorker_HiltModule;
import com.raldenor.feature.onboarding.OnboardingViewModel_HiltModules;
import com.raldenor.feature.personalserver.PersonalServerViewModel_HiltModules;
import com.raldenor.feature.privatevm.PrivateVmDetailsViewModel_HiltModules;
import com.raldenor.feature.privatevm.PrivateVmListViewModel_HiltModules;
import com.raldenor.feature.privatevm.UfwHistoryViewModel_HiltModules;
import com.raldenor.feature.privatevm.UfwWizardViewModel_HiltModules;
import com.raldenor.feature.profile.ProfileViewModel_HiltModules;
import com.raldenor.feature.profile.TokenInfoViewModel_HiltModules;
import com.raldenor.feature.profile.di.ProfileModule;
import com.raldenor.feature.profile.edit.EditProfileViewModel_HiltModules;
import com.raldenor.feature.profile.walletdetail.MemGuardWalletSignViewModel_HiltModules;
import com.raldenor.feature.referral.ReferralViewModel_HiltModules;
import com.raldenor.feature.referral.memguard.MemGuardViewModel_HiltModules;
import com.raldenor.feature.referral.tree.ReferralTreeViewModel_HiltModules;
import com.raldenor.feature.referral.viewmodel.AuctionViewModel_HiltModules;
import com.raldenor.feature.resourceallocation.ResourceAllocationViewModel_HiltModules;
import com.raldenor.feature.schedule.ScheduleViewModel_HiltModules;
import com.raldenor.feature.settings.SettingsViewModel_HiltModules;
import com.raldenor.feature.settings.twofactor.TwoFactorViewModel_HiltModules;
import com.raldenor.feature.support.ChatViewModel_HiltModules;
import com.raldenor.feature.support.SupportViewModel_HiltModules;
import com.raldenor.feature.support.article.ArticleViewModel_HiltModules;
import com.raldenor.feature.support.di.SupportModule;
import com.raldenor.feature.support.helpcenter.HelpCenterViewModel_HiltModules;
import com.raldenor.feature.support.newticket.NewTicketViewModel_HiltModules;
import com.raldenor.feature.support.ticketlist.TicketListViewModel_HiltModules;
import com.raldenor.feature.topup.TopupModule;
import com.raldenor.feature.topup.TopupViewModel_HiltModules;
import com.raldenor.feature.validatorcabinet.DistributedLedgerNodeService_GeneratedInjector;
import com.raldenor.feature.validatorcabinet.ValidatorCabinetViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Only holds the nested components and builder modules; the private constructor keeps the holder
 * itself from ever being instantiated.
 */
public final class RaldeNorApplication_HiltComponents {
  private RaldeNorApplication_HiltComponents() {
  }

  /**
   * Installed on SingletonC, this makes ServiceC a child of the singleton graph. Without it,
   * ServiceComponentBuilder would have no binding, and the ServiceComponentBuilderEntryPoint that
   * SingletonC implements could not be satisfied, so the graph would fail to build.
   */
  @dagger.Module(
      subcomponents = RaldeNorApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Aliases ServiceC's own Builder to Hilt's ServiceComponentBuilder, so
     * ServiceComponentManager, which knows only the Hilt interface, receives a builder for this
     * concrete subcomponent without a hand-written provider method.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed on FragmentC, so a ViewWithFragmentC can only be created inside a fragment's graph.
   * It then sees fragment bindings as well as activity, retained and singleton ones.
   */
  @dagger.Module(
      subcomponents = RaldeNorApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * This binding is what FragmentC hands out through ViewWithFragmentComponentBuilderEntryPoint
     * when ViewComponentManager builds a graph for a view whose context is tied to a fragment.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed on ActivityC, making ViewC a child of the activity graph. A view built this way sees
   * activity bindings but not fragment ones, which is the difference from ViewWithFragmentC.
   */
  @dagger.Module(
      subcomponents = RaldeNorApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Backs the ViewComponentBuilderEntryPoint that ActivityC implements; ViewComponentManager
     * reads it when a view is attached directly to an activity.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed on ActivityC, so every FragmentC is created beneath one activity's graph and shares
   * that activity's scoped objects with its sibling fragments.
   */
  @dagger.Module(
      subcomponents = RaldeNorApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Returned to FragmentComponentManager through the FragmentComponentBuilderEntryPoint on
     * ActivityC whenever a fragment's graph is requested.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC rather than on SingletonC. Each ActivityC is therefore a child
   * of a retained graph, and activity-level objects can depend on retained-scoped ones.
   */
  @dagger.Module(
      subcomponents = RaldeNorApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Exposed through the ActivityComponentBuilderEntryPoint on ActivityRetainedC, which
     * ActivityComponentManager calls when an activity is injected. The retained graph must already
     * exist at that point.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed only on SingletonC, this is the single route from the root to ActivityRetainedC.
   * Through it the root reaches every activity, ViewModel, fragment and view graph, so dropping it
   * cuts off all of them.
   */
  @dagger.Module(
      subcomponents = RaldeNorApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Read through the ActivityRetainedComponentBuilderEntryPoint that SingletonC implements, when
     * the retained graph for an activity is first needed.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC, not ActivityC. Each ViewModelC is a sibling of the activity
   * graph, so ViewModels can receive retained and singleton bindings but nothing from activity,
   * fragment or view modules.
   */
  @dagger.Module(
      subcomponents = RaldeNorApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * The Hilt ViewModel factory obtains this builder and builds a fresh ViewModelC for each
     * ViewModel it constructs, so ViewModel-scoped objects are never shared between two
     * ViewModels.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @Component(
      modules = {
          AdvertiserCabinetModule.class,
          AppModule.class,
          ApplicationContextModule.class,
          BalanceSyncWorker_HiltModule.class,
          ConnectivityModule.class,
          ContextSnapshotSyncWorker_HiltModule.class,
          DashboardModule.class,
          DataBindingsModule.class,
          DataModule.class,
          DevicesModule.class,
          FeedbackModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          InboxSyncWorker_HiltModule.class,
          InvestorSyncWorker_HiltModule.class,
          MarketplaceDataModule.class,
          MessagingModule.class,
          NetworkModule.class,
          NetworkModuleBridge.class,
          NodeHealthWorker_HiltModule.class,
          NodeWorker_HiltModule.class,
          OfflineModule.class,
          P2PModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          PrivateVmModule.class,
          ProfileModule.class,
          PushPollWorker_HiltModule.class,
          ReferralDataModule.class,
          ReferralSyncWorker_HiltModule.class,
          RepositoryModule.class,
          SharedAuthBindingsModule.class,
          SupportDataBinderModule.class,
          SupportDataProviderModule.class,
          SupportModule.class,
          TopupModule.class,
          UpdateCheckWorker_HiltModule.class,
          WifiWatchWorker_HiltModule.class,
          WorkManagerModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements RaldeNorApplication_GeneratedInjector,
      BootReceiver_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * One graph per running service. It implements the injector interfaces for
   * MessagingForegroundService, NodeForegroundService and DistributedLedgerNodeService, so those
   * three are injected here. It lists no modules of its own, so they see singleton bindings plus
   * the Service instance passed to the builder.
   */
  @Subcomponent
  public abstract static class ServiceC implements MessagingForegroundService_GeneratedInjector,
      NodeForegroundService_GeneratedInjector,
      DistributedLedgerNodeService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Its methods come from ServiceComponentBuilder; ServiceComponentManager passes the service
     * instance in before calling build.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Carries no injector and no modules. It exists so ViewComponentManager can give a view inside a
   * fragment its own graph, which inherits everything visible in FragmentC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Reached only through the binding in ViewWithFragmentCBuilderModule, which is installed on
     * FragmentC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Implements DefaultViewModelFactories.FragmentEntryPoint, letting a fragment's default
   * ViewModel factory be wrapped so Hilt ViewModels are created through ViewModelC. No fragment
   * injector appears among its interfaces, so it serves ViewModel factories and child view graphs
   * rather than fragment field injection.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // Supplied through FragmentCBuilderModule on ActivityC; FragmentComponentManager passes the
    // fragment instance in before build.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Graph for a view attached directly to an activity; it has no injector or module of its own, so
   * such views see only activity-level and higher bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Obtained through ViewCBuilderModule on ActivityC; ViewComponentManager passes the view in
     * before build.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * MainActivity is the only activity whose injector this graph implements;
   * MainActivity_GeneratedInjector resolves from this package because no import names it.
   * HiltWrapper_ActivityModule and the DefaultViewModelFactories activity module provide
   * activity-level bindings. ActivityCreatorEntryPoint gives the Hilt ViewModel factory the set of
   * known ViewModel keys and the ViewModelC builder, both visible here because ActivityRetainedC
   * is the parent.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Obtained from ActivityRetainedC through ActivityCBuilderModule; ActivityComponentManager
    // passes the activity instance in before build.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Each BindsModule contributes one ViewModel provider to the multibound map, keyed by class,
   * that the Hilt ViewModel factory looks up. HiltWrapper_HiltViewModelFactory_ViewModelModule
   * supplies the multibinding declarations that map relies on. Every ViewModel listed here also
   * has its KeyModule on ActivityRetainedC, and a new ViewModel needs both entries. TopUpViewModel
   * and TopupViewModel come from different packages and are separate entries, not duplicates.
   */
  @Subcomponent(
      modules = {
          AdminViewModel_HiltModules.BindsModule.class,
          AdvertiserCabinetViewModel_HiltModules.BindsModule.class,
          AgentCabinetViewModel_HiltModules.BindsModule.class,
          AmmProofViewModel_HiltModules.BindsModule.class,
          ArbitrageViewModel_HiltModules.BindsModule.class,
          ArticleViewModel_HiltModules.BindsModule.class,
          AuctionViewModel_HiltModules.BindsModule.class,
          AuthLocaleViewModel_HiltModules.BindsModule.class,
          BuyPositionViewModel_HiltModules.BindsModule.class,
          CabinetViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          ContactDirectoryViewModel_HiltModules.BindsModule.class,
          ConvertViewModel_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          DevicesViewModel_HiltModules.BindsModule.class,
          EditProfileViewModel_HiltModules.BindsModule.class,
          ExchangeOrdersViewModel_HiltModules.BindsModule.class,
          FiatWithdrawViewModel_HiltModules.BindsModule.class,
          ForgotPasswordViewModel_HiltModules.BindsModule.class,
          HelpCenterViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          InAppMessageViewModel_HiltModules.BindsModule.class,
          InboxViewModel_HiltModules.BindsModule.class,
          InvestorCabinetViewModel_HiltModules.BindsModule.class,
          InvestorMarketViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainActivityViewModel_HiltModules.BindsModule.class,
          MarketplaceViewModel_HiltModules.BindsModule.class,
          MemGuardViewModel_HiltModules.BindsModule.class,
          MemGuardWalletSignViewModel_HiltModules.BindsModule.class,
          NetworkProviderViewModel_HiltModules.BindsModule.class,
          NewTicketViewModel_HiltModules.BindsModule.class,
          NodeDetailsViewModel_HiltModules.BindsModule.class,
          NotificationCenterViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          PersonalServerViewModel_HiltModules.BindsModule.class,
          PremiumViewModel_HiltModules.BindsModule.class,
          PrivateVmDetailsViewModel_HiltModules.BindsModule.class,
          PrivateVmListViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ProviderMiningStatsViewModel_HiltModules.BindsModule.class,
          ProviderWithdrawViewModel_HiltModules.BindsModule.class,
          ProxyViewModel_HiltModules.BindsModule.class,
          ReadOnlyOrdersViewModel_HiltModules.BindsModule.class,
          ReferralTreeViewModel_HiltModules.BindsModule.class,
          ReferralViewModel_HiltModules.BindsModule.class,
          RegisterViewModel_HiltModules.BindsModule.class,
          ResourceAllocationViewModel_HiltModules.BindsModule.class,
          RoleSelectionViewModel_HiltModules.BindsModule.class,
          RoleSwitchViewModel_HiltModules.BindsModule.class,
          ScheduleViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SupportViewModel_HiltModules.BindsModule.class,
          SwapViewModel_HiltModules.BindsModule.class,
          TaskDetailsViewModel_HiltModules.BindsModule.class,
          TerminalViewModel_HiltModules.BindsModule.class,
          TicketListViewModel_HiltModules.BindsModule.class,
          TokenInfoViewModel_HiltModules.BindsModule.class,
          TopUpViewModel_HiltModules.BindsModule.class,
          TopupViewModel_HiltModules.BindsModule.class,
          TransferHistoryViewModel_HiltModules.BindsModule.class,
          TransferReceiptViewModel_HiltModules.BindsModule.class,
          TwoFactorVerifyViewModel_HiltModules.BindsModule.class,
          TwoFactorViewModel_HiltModules.BindsModule.class,
          UfwHistoryViewModel_HiltModules.BindsModule.class,
          UfwWizardViewModel_HiltModules.BindsModule.class,
          UpgradePositionViewModel_HiltModules.BindsModule.class,
          UserDetailsViewModel_HiltModules.BindsModule.class,
          ValidatorCabinetViewModel_HiltModules.BindsModule.class,
          WalletChangeViewModel_HiltModules.BindsModule.class,
          WalletViewModel_HiltModules.BindsModule.class,
          WithdrawViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // A new instance is built for each ViewModel request, and the factory passes in that
    // ViewModel's SavedStateHandle before build.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * The KeyModules fill the set of ViewModel class keys that the ViewModel factory checks first.
   * Only a class whose key is present is created through ViewModelC; any other class falls through
   * to the delegate factory. HiltWrapper_ActivityRetainedComponentManager_LifecycleModule provides
   * the retained lifecycle exposed by ActivityRetainedLifecycleEntryPoint. ActivityCBuilderModule
   * and ViewModelCBuilderModule make ActivityC and ViewModelC children of this graph.
   */
  @Subcomponent(
      modules = {
          AdminViewModel_HiltModules.KeyModule.class,
          AdvertiserCabinetViewModel_HiltModules.KeyModule.class,
          AgentCabinetViewModel_HiltModules.KeyModule.class,
          AmmProofViewModel_HiltModules.KeyModule.class,
          ArbitrageViewModel_HiltModules.KeyModule.class,
          ArticleViewModel_HiltModules.KeyModule.class,
          AuctionViewModel_HiltModules.KeyModule.class,
          AuthLocaleViewModel_HiltModules.KeyModule.class,
          BuyPositionViewModel_HiltModules.KeyModule.class,
          CabinetViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          ContactDirectoryViewModel_HiltModules.KeyModule.class,
          ConvertViewModel_HiltModules.KeyModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          DevicesViewModel_HiltModules.KeyModule.class,
          EditProfileViewModel_HiltModules.KeyModule.class,
          ExchangeOrdersViewModel_HiltModules.KeyModule.class,
          FiatWithdrawViewModel_HiltModules.KeyModule.class,
          ForgotPasswordViewModel_HiltModules.KeyModule.class,
          HelpCenterViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          InAppMessageViewModel_HiltModules.KeyModule.class,
          InboxViewModel_HiltModules.KeyModule.class,
          InvestorCabinetViewModel_HiltModules.KeyModule.class,
          InvestorMarketViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainActivityViewModel_HiltModules.KeyModule.class,
          MarketplaceViewModel_HiltModules.KeyModule.class,
          MemGuardViewModel_HiltModules.KeyModule.class,
          MemGuardWalletSignViewModel_HiltModules.KeyModule.class,
          NetworkProviderViewModel_HiltModules.KeyModule.class,
          NewTicketViewModel_HiltModules.KeyModule.class,
          NodeDetailsViewModel_HiltModules.KeyModule.class,
          NotificationCenterViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          PersonalServerViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          PremiumViewModel_HiltModules.KeyModule.class,
          PrivateVmDetailsViewModel_HiltModules.KeyModule.class,
          PrivateVmListViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ProviderMiningStatsViewModel_HiltModules.KeyModule.class,
          ProviderWithdrawViewModel_HiltModules.KeyModule.class,
          ProxyViewModel_HiltModules.KeyModule.class,
          ReadOnlyOrdersViewModel_HiltModules.KeyModule.class,
          ReferralTreeViewModel_HiltModules.KeyModule.class,
          ReferralViewModel_HiltModules.KeyModule.class,
          RegisterViewModel_HiltModules.KeyModule.class,
          ResourceAllocationViewModel_HiltModules.KeyModule.class,
          RoleSelectionViewModel_HiltModules.KeyModule.class,
          RoleSwitchViewModel_HiltModules.KeyModule.class,
          ScheduleViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SupportViewModel_HiltModules.KeyModule.class,
          SwapViewModel_HiltModules.KeyModule.class,
          TaskDetailsViewModel_HiltModules.KeyModule.class,
          TerminalViewModel_HiltModules.KeyModule.class,
          TicketListViewModel_HiltModules.KeyModule.class,
          TokenInfoViewModel_HiltModules.KeyModule.class,
          TopUpViewModel_HiltModules.KeyModule.class,
          TopupViewModel_HiltModules.KeyModule.class,
          TransferHistoryViewModel_HiltModules.KeyModule.class,
          TransferReceiptViewModel_HiltModules.KeyModule.class,
          TwoFactorVerifyViewModel_HiltModules.KeyModule.class,
          TwoFactorViewModel_HiltModules.KeyModule.class,
          UfwHistoryViewModel_HiltModules.KeyModule.class,
          UfwWizardViewModel_HiltModules.KeyModule.class,
          UpgradePositionViewModel_HiltModules.KeyModule.class,
          UserDetailsViewModel_HiltModules.KeyModule.class,
          ValidatorCabinetViewModel_HiltModules.KeyModule.class,
          WalletChangeViewModel_HiltModules.KeyModule.class,
          WalletViewModel_HiltModules.KeyModule.class,
          WithdrawViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Built through ActivityRetainedCBuilderModule on SingletonC. Hilt keeps one retained graph
    // per activity across configuration changes, so objects scoped here outlive each individual
    // ActivityC.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }
}
