/*
 * Backs the admin console screen by keeping login-gate and navigation state itself and handing
 * each feature area to a delegate built on the same repository and viewModelScope, then merging
 * all of it into one AdminState stream. On creation it fetches the admin profile, derives the
 * sections and More tabs from the permission flags, and either shows the device-trust panel or
 * opens the first section. UI events enter through onIntent, which either edits the coordinator
 * state directly or forwards to a delegate method. Each delegate's effect flow is collected with a
 * collector given this ViewModel, and ops events are collected in a separate coroutine.
 */
package com.raldenor.feature.admin

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.AdminPermissionFlags
import com.raldenor.domain.server.repository.AdminRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies the repository and the application context; the context is passed only to the
 * messaging, analytics and finance delegates.
 */
@HiltViewModel
class AdminViewModel @Inject constructor(
    private val adminRepository: AdminRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    // ── Domain Delegates ──────────────────────────────────────────────────────

    val usersDelegate = AdminUsersDelegate(adminRepository, viewModelScope)
    /**
     * All nine delegates share viewModelScope, so their coroutines end when the ViewModel is
     * cleared. They are declared before state because property initializers run top to bottom and
     * the combine below reads each delegate's state flow.
     */
    val nodesDelegate = AdminNodesDelegate(adminRepository, viewModelScope)
    val messagingDelegate = AdminMessagingDelegate(adminRepository, viewModelScope, context)
    val analyticsDelegate = AdminAnalyticsDelegate(adminRepository, viewModelScope, context)
    val opsDelegate = AdminOpsDelegate(adminRepository, viewModelScope)
    val financeDelegate = AdminFinanceDelegate(adminRepository, viewModelScope, context)
    val investorDelegate = AdminInvestorDelegate(adminRepository, viewModelScope)
    val securityDelegate = AdminSecurityDelegate(adminRepository, viewModelScope)
    val promoDelegate = AdminPromoDelegate(adminRepository, viewModelScope)

    // ── Auth & Navigation State ───────────────────────────────────────────────

    internal data class CoordinatorState(
        val isLoading: Boolean = true,
        val isAdmin: Boolean = false,
        val permissions: AdminPermissionFlags? = null,
        val currentSection: AdminSection = AdminSection.OPS,
        val availableSections: List<AdminSection> = listOf(AdminSection.OPS),
        val moreSelectedTab: AdminTab? = null,
        val availableMoreTabs: List<AdminTab> = emptyList(),
        // Device trust
        val showDeviceTrust: Boolean = false,
        val deviceTrustLoading: Boolean = false,
        val deviceTrustError: DeviceTrustError? = null,
        val masterPasswordInput: String = "",
        val showSetMasterPassword: Boolean = false,
        val setMasterPasswordLoading: Boolean = false,
        val setMasterPasswordError: SetMasterPasswordError? = null,
        val currentPasswordInput: String = "",
        val newMasterPasswordInput: String = "",
    )

    /**
     * Holds loading, access, navigation and both password panels. It starts with isLoading true
     * and only OPS available until checkAdminAccess replaces it. It is internal rather than
     * private, so code elsewhere in the module can read and update it.
     */
    internal val _coordState = MutableStateFlow(CoordinatorState())

    // ── One-shot Effects ──────────────────────────────────────────────────────

    internal val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    /**
     * The channel is buffered, so send suspends only once the buffer is full. receiveAsFlow hands
     * each effect to a single collector, and effects sent before the UI starts collecting wait in
     * the buffer.
     */
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    // ── Composite State ───────────────────────────────────────────────────────

    // Any delegate state change re-emits; the coordinator fields are copied in and each delegate applies its own slice.
    val state: StateFlow<AdminState> = combine(
        combine(_coordState, usersDelegate.state, nodesDelegate.state, ::combineCoordinatorState),
        combine(
            messagingDelegate.state,
            analyticsDelegate.state,
            opsDelegate.state,
            financeDelegate.state,
            combine(investorDelegate.state, securityDelegate.state, promoDelegate.state, ::combineInvestorSecurityPromo),
            ::combineMessagingAnalyticsOps,
        ),
    ) { coord, _ ->
        var adminState = AdminState(
            isLoading = coord.isLoading,
            isAdmin = coord.isAdmin,
            permissions = coord.permissions,
            currentSection = coord.currentSection,
            availableSections = coord.availableSections,
            moreSelectedTab = coord.moreSelectedTab,
            availableMoreTabs = coord.availableMoreTabs,
            showDeviceTrust = coord.showDeviceTrust,
            deviceTrustLoading = coord.deviceTrustLoading,
            deviceTrustError = coord.deviceTrustError,
            masterPasswordInput = coord.masterPasswordInput,
            showSetMasterPassword = coord.showSetMasterPassword,
            setMasterPasswordLoading = coord.setMasterPasswordLoading,
            setMasterPasswordError = coord.setMasterPasswordError,
            currentPasswordInput = coord.currentPasswordInput,
            newMasterPasswordInput = coord.newMasterPasswordInput,
        )
        // Delegates are applied as a fixed chain, each receiving the previous delegate's output,
        // so a field set by two of them ends up with the later delegate's value.
        adminState = usersDelegate.applyTo(adminState)
        adminState = nodesDelegate.applyTo(adminState)
        adminState = messagingDelegate.applyTo(adminState)
        adminState = analyticsDelegate.applyTo(adminState)
        adminState = opsDelegate.applyTo(adminState)
        adminState = financeDelegate.applyTo(adminState)
        adminState = investorDelegate.applyTo(adminState)
        adminState = securityDelegate.applyTo(adminState)
        // The last applyTo result is the lambda's value and becomes the emitted AdminState.
        // stateIn with Eagerly starts collecting at construction and exposes AdminState() until
        // the first combined emission.
        promoDelegate.applyTo(adminState)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, AdminState())

    // ══════════════════════════════════════════════════════════════════════════

    init {
        // This runs after every property above is initialised, since init blocks and initializers
        // run in declaration order. checkAdminAccess may therefore send AccessDenied into the
        // channel before any UI is collecting.
        checkAdminAccess()
        collectSubEffects()
        collectOpsEvents()
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Intent dispatcher
    // ══════════════════════════════════════════════════════════════════════════

    fun onIntent(intent: AdminIntent) {
        // Each branch only starts work. It updates _coordState synchronously, calls a delegate, or
        // launches a short coroutine because Channel.send suspends.
        when (intent) {
            is AdminIntent.SwitchTab -> switchTab(intent.tab)
            is AdminIntent.SwitchSection -> switchSection(intent.section)
            is AdminIntent.SelectMoreTab -> selectMoreTab(intent.tab)
            // Returns from a More tab to the More list by clearing the selection; nothing is
            // reloaded.
            AdminIntent.BackToMore -> _coordState.update { it.copy(moreSelectedTab = null) }
            // Navigation effects are sent from a short coroutine because send is a suspend
            // function. The Show*Details branches below follow the same pattern.
            AdminIntent.GoBack -> viewModelScope.launch { _effect.send(AdminEffect.NavigateBack) }

            // Dashboard & Ops
            AdminIntent.RefreshDashboard -> analyticsDelegate.loadDashboardStats()
            AdminIntent.RefreshOpsOverview -> opsDelegate.loadOpsOverview()

            // Users
            AdminIntent.LoadUsers -> usersDelegate.loadUsers()
            is AdminIntent.SearchUsers -> usersDelegate.searchUsers(intent.query)
            is AdminIntent.ToggleUserActive -> usersDelegate.toggleUserActive(intent.userId, intent.active)
            is AdminIntent.ViewUserDetails -> viewModelScope.launch { _effect.send(AdminEffect.ShowUserDetails(intent.userId)) }

            // Nodes
            AdminIntent.LoadNodes -> nodesDelegate.loadNodes()
            is AdminIntent.SearchNodes -> nodesDelegate.searchNodes(intent.query)
            is AdminIntent.FilterNodes -> nodesDelegate.filterNodes(intent.filter)
            is AdminIntent.ForceDisconnectNode -> nodesDelegate.forceDisconnectNode(intent.nodeId)
            is AdminIntent.ViewNodeDetails -> viewModelScope.launch { _effect.send(AdminEffect.ShowNodeDetails(intent.nodeId)) }

            // Tasks
            AdminIntent.LoadTasks -> opsDelegate.loadTasks()
            is AdminIntent.FilterTasks -> opsDelegate.filterTasks(intent.filter)
            is AdminIntent.CancelTask -> opsDelegate.cancelTask(intent.taskId)
            is AdminIntent.RetryTask -> opsDelegate.retryTask(intent.taskId)
            is AdminIntent.ViewTaskDetails -> viewModelScope.launch { _effect.send(AdminEffect.ShowTaskDetails(intent.taskId)) }

            // Messaging (push sending)
            is AdminIntent.UpdateMessageText -> messagingDelegate.updateMessageText(intent.text)
            is AdminIntent.UpdatePushImageUrl -> messagingDelegate.updatePushImageUrl(intent.value)
            is AdminIntent.UpdatePushActionUrl -> messagingDelegate.updatePushActionUrl(intent.value)
            is AdminIntent.SetPushTargetSegment -> messagingDelegate.setPushTargetSegment(intent.segmentId)
            is AdminIntent.UpdatePushScheduleAt -> messagingDelegate.updatePushScheduleAt(intent.value)
            is AdminIntent.SetMessageTarget -> messagingDelegate.setMessageTarget(intent.target)
            is AdminIntent.ToggleUserSelection -> messagingDelegate.toggleUserSelection(intent.userId)
            is AdminIntent.PreviewMessage -> {
                // This reads the combined snapshot rather than the messaging delegate's own state,
                // because the counts and segments are taken from AdminState. Before the first
                // combined emission the snapshot is the initial AdminState().
                val s = state.value
                messagingDelegate.previewBeforeSend(s.totalUsers, s.activeUsers, s.segments)
            }
            AdminIntent.ConfirmSendMessage -> messagingDelegate.sendMessage()
            AdminIntent.DismissSendConfirmDialog -> messagingDelegate.dismissSendConfirmDialog()
            AdminIntent.SendMessage -> messagingDelegate.sendMessage()
            AdminIntent.ClearMessage -> messagingDelegate.clearMessage()

            // Support
            is AdminIntent.ChangeMessagingSubTab -> messagingDelegate.changeMessagingSubTab(intent.tab)
            AdminIntent.LoadSupportQueue -> messagingDelegate.loadSupportQueue()
            AdminIntent.LoadAgents -> messagingDelegate.loadMessagingAgents()
            is AdminIntent.AssignTicket -> messagingDelegate.assignTicket(intent.conversationId, intent.agentId)
            is AdminIntent.ChangeTicketStatus -> messagingDelegate.changeTicketStatus(intent.conversationId, intent.status)
            is AdminIntent.ChangeQueueFilter -> messagingDelegate.changeQueueFilter(intent.filter)
            is AdminIntent.ShowAssignDialog -> messagingDelegate.showAssignDialog(intent.conversationId)
            AdminIntent.DismissAssignDialog -> messagingDelegate.dismissAssignDialog()
            is AdminIntent.UpdateDmTargetUserId -> messagingDelegate.updateDmTargetUserId(intent.value)
            AdminIntent.StartDmConversation -> messagingDelegate.startDmConversation()
            AdminIntent.LoadDmMessages -> messagingDelegate.loadDmMessages()
            is AdminIntent.UpdateDmDraftText -> messagingDelegate.updateDmDraftText(intent.value)
            AdminIntent.SendDmMessage -> messagingDelegate.sendDmMessage()

            // Analytics
            AdminIntent.LoadAnalytics -> analyticsDelegate.loadAnalytics()
            is AdminIntent.ChangeAnalyticsPeriod -> analyticsDelegate.changeAnalyticsPeriod(intent.period)
            is AdminIntent.LoadRevenueAnalytics -> analyticsDelegate.loadRevenueAnalytics(intent.period)
            is AdminIntent.LoadTopEarners -> analyticsDelegate.loadTopEarners(intent.type)
            is AdminIntent.SelectRevenuePeriod -> analyticsDelegate.selectRevenuePeriod(intent.period)

            // Managed Messages
            AdminIntent.LoadManagedMessages -> messagingDelegate.loadManagedMessages()
            is AdminIntent.ToggleMessageActive -> messagingDelegate.toggleMessageActive(intent.messageId, intent.active)
            is AdminIntent.DeleteManagedMessage -> messagingDelegate.deleteManagedMessage(intent.messageId)
            AdminIntent.ShowCreateMessageDialog -> messagingDelegate.showCreateMessageDialog()
            AdminIntent.DismissCreateMessageDialog -> messagingDelegate.dismissCreateMessageDialog()
            is AdminIntent.UpdateCreateMessageField -> messagingDelegate.updateCreateMessageField(intent.field, intent.value)
            is AdminIntent.SetCreateMessageDismissible -> messagingDelegate.setCreateMessageDismissible(intent.value)
            is AdminIntent.SetCreateMessageTargetSegment -> messagingDelegate.setCreateMessageTargetSegment(intent.segmentId)
            AdminIntent.CreateInAppMessage -> messagingDelegate.createInAppMessage()

            // Segments
            AdminIntent.LoadSegments -> messagingDelegate.loadSegments()
            is AdminIntent.DeleteSegment -> messagingDelegate.deleteSegment(intent.segmentId)

            // Admins
            AdminIntent.LoadAdmins -> opsDelegate.loadAdmins()
            is AdminIntent.DeleteAdmin -> opsDelegate.deleteAdmin(intent.adminId)

            // Audit Log & Push History
            AdminIntent.LoadAuditLog -> opsDelegate.loadAuditLog()
            AdminIntent.LoadPushHistory -> messagingDelegate.loadPushHistory()

            // Campaigns
            AdminIntent.LoadAdminCampaigns -> opsDelegate.loadAdminCampaigns()
            is AdminIntent.FilterAdminCampaigns -> opsDelegate.filterAdminCampaigns(intent.status)
            is AdminIntent.ApproveCampaign -> opsDelegate.approveCampaign(intent.campaignId)
            is AdminIntent.ShowRejectDialog -> opsDelegate.showRejectDialog(intent.campaignId)
            is AdminIntent.UpdateRejectReason -> opsDelegate.updateRejectReason(intent.value)
            AdminIntent.ConfirmRejectCampaign -> opsDelegate.confirmRejectCampaign()
            AdminIntent.DismissRejectDialog -> opsDelegate.dismissRejectDialog()
            is AdminIntent.OpenCampaignReview -> opsDelegate.openCampaignReview(intent.campaignId)
            AdminIntent.CloseCampaignReview -> opsDelegate.closeCampaignReview()
            is AdminIntent.UpdateCampaignReviewNoteInput -> opsDelegate.updateCampaignReviewNoteInput(intent.value)
            AdminIntent.AddCampaignReviewNote -> opsDelegate.addCampaignReviewNote()

            // Finance
            AdminIntent.LoadFinance -> financeDelegate.loadAll()
            is AdminIntent.SetFinanceSubTab -> financeDelegate.setSubTab(intent.index)
            is AdminIntent.SetWithdrawalFilter -> financeDelegate.setWithdrawalFilter(intent.filter)
            is AdminIntent.SetTransferFilter -> financeDelegate.setTransferFilter(intent.filter)
            is AdminIntent.SelectWithdrawal -> financeDelegate.selectWithdrawal(intent.item)
            is AdminIntent.SelectTransfer -> financeDelegate.selectTransfer(intent.item)
            is AdminIntent.OpenFinanceRejectDialog -> financeDelegate.openRejectDialog(intent.itemId, intent.type)
            is AdminIntent.OpenFinanceConfirmDialog -> financeDelegate.openConfirmDialog(intent.itemId, intent.action, intent.type)
            AdminIntent.DismissFinanceDialogs -> financeDelegate.dismissDialogs()
            is AdminIntent.SetFinanceRejectReason -> financeDelegate.setRejectReason(intent.reason)
            AdminIntent.ExecuteFinanceAction -> financeDelegate.executeAction()

            // Investor
            AdminIntent.LoadInvestorStats -> investorDelegate.loadStats()
            AdminIntent.LoadInvestorPositions -> investorDelegate.loadPositions()
            AdminIntent.LoadInvestorEarnings -> investorDelegate.loadEarnings()
            is AdminIntent.SelectInvestorSubTab -> investorDelegate.setSubTab(intent.index)
            is AdminIntent.CreditInvestorNative -> investorDelegate.creditNative(intent.userId, intent.amount, intent.note)

            // Security
            AdminIntent.LoadSecurityData -> securityDelegate.loadSecurityData()
            AdminIntent.LoadFraudData -> securityDelegate.loadFraudData()
            is AdminIntent.SelectSecuritySubTab -> securityDelegate.setSubTab(intent.index)
            is AdminIntent.FilterSecurityAlerts -> securityDelegate.setAlertFilter(intent.severity)

            // Promo Codes
            AdminIntent.LoadPromos -> promoDelegate.loadPromos()
            is AdminIntent.TogglePromo -> promoDelegate.togglePromo(intent.promoId)
            AdminIntent.ShowCreatePromoDialog -> promoDelegate.showCreateDialog()
            AdminIntent.DismissCreatePromoDialog -> promoDelegate.dismissCreateDialog()
            is AdminIntent.UpdatePromoField -> promoDelegate.updateField(intent.field, intent.value)
            AdminIntent.CreatePromo -> promoDelegate.createPromo()

            // Device Trust
            is AdminIntent.UpdateMasterPassword -> _coordState.update {
                // Typing clears any earlier device-trust error, so an old message disappears as
                // soon as the password is edited.
                it.copy(masterPasswordInput = intent.value, deviceTrustError = null)
            }
            AdminIntent.ConfirmDeviceTrust -> trustCurrentDevice()
            AdminIntent.DismissDeviceTrust -> {
                _coordState.update {
                    // Cancelling the trust prompt wipes the typed password from state. The
                    // untrusted path in checkAdminAccess never opened a section, so the screen is
                    // left with NavigateBack.
                    it.copy(showDeviceTrust = false, deviceTrustError = null, masterPasswordInput = "")
                }
                viewModelScope.launch { _effect.send(AdminEffect.NavigateBack) }
            }

            // Set Master Password
            is AdminIntent.UpdateCurrentPassword -> _coordState.update {
                it.copy(currentPasswordInput = intent.value, setMasterPasswordError = null)
            }
            is AdminIntent.UpdateNewMasterPassword -> _coordState.update {
                // Both set-password fields clear setMasterPasswordError on edit, like the
                // device-trust field above.
                it.copy(newMasterPasswordInput = intent.value, setMasterPasswordError = null)
            }
            AdminIntent.ConfirmSetMasterPassword -> confirmSetMasterPassword()
            AdminIntent.DismissSetMasterPassword -> {
                // Dismissing the set-password panel clears both inputs and reopens the
                // device-trust panel instead of navigating away, so an existing master password
                // can still be entered there.
                _coordState.update {
                    it.copy(
                        showSetMasterPassword = false,
                        currentPasswordInput = "",
                        newMasterPasswordInput = "",
                        setMasterPasswordError = null,
                        showDeviceTrust = true,
                        deviceTrustError = null,
                    )
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Auth & Navigation logic
    // ══════════════════════════════════════════════════════════════════════════

    private fun checkAdminAccess() {
        // Fetches the admin profile and turns it into coordinator state. It is run again after a
        // successful device trust so that the now-trusted profile is loaded.
        viewModelScope.launch {
            try {
                when (val result = adminRepository.getAdminMe()) {
                    is Result.Success -> {
                        val profile = result.data
                        val perm = profile.permissions
                        // Sections and More tabs come from the same flags.
                        // computeAvailableSections calls computeMoreTabs itself to decide whether
                        // MORE appears.
                        val sections = computeAvailableSections(perm)
                        val moreTabs = computeMoreTabs(perm)

                        if (sections.isNotEmpty()) {
                            // An untrusted device still gets isAdmin, permissions and both lists
                            // filled in, but no section is switched to and polling is not started.
                            // The trust panel is shown and the coroutine ends here.
                            if (!profile.deviceTrust.isTrusted) {
                                _coordState.update {
                                    it.copy(
                                        isLoading = false,
                                        isAdmin = true,
                                        permissions = perm,
                                        showDeviceTrust = true,
                                        availableSections = sections,
                                        availableMoreTabs = moreTabs,
                                        deviceTrustError = null,
                                    )
                                }
                                return@launch
                            }
                            // The list always starts with OPS, since computeAvailableSections
                            // seeds it with OPS and distinct keeps first occurrences, so
                            // firstSection is OPS.
                            val firstSection = sections.first()
                            // currentSection is set to the target before switchSection runs.
                            // switchSection therefore sees OPS as both the old and the new
                            // section, so it does not stop polling, then loads the overview and
                            // starts polling.
                            _coordState.update {
                                it.copy(
                                    isLoading = false,
                                    isAdmin = true,
                                    permissions = perm,
                                    availableSections = sections,
                                    availableMoreTabs = moreTabs,
                                    currentSection = firstSection,
                                    moreSelectedTab = null,
                                )
                            }
                            switchSection(firstSection)
                        } else {
                            _effect.send(AdminEffect.AccessDenied)
                        }
                    }
                    is Result.Error -> _effect.send(AdminEffect.AccessDenied)
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope still ends this coroutine instead of
                // being reported as AccessDenied. The kotlinx coroutines CancellationException is
                // this same JVM class.
                throw e
            } catch (e: Exception) {
                // Any other exception clears the loading flag and is treated as denied access.
                _coordState.update { it.copy(isLoading = false) }
                _effect.send(AdminEffect.AccessDenied)
            }
        }
    }

    /**
     * Example: with only canViewUsers and canViewNodes set, the result is [OPS, USERS, MORE],
     * because NODES makes the More tab list non-empty. OPS is always first in the list.
     */
    private fun computeAvailableSections(perm: AdminPermissionFlags): List<AdminSection> {
        val sections = mutableListOf(AdminSection.OPS)
        if (perm.canViewUsers) sections.add(AdminSection.USERS)
        if (perm.canViewTasks) sections.add(AdminSection.TASKS)
        if (perm.canManageCampaigns) sections.add(AdminSection.ADS)
        if (computeMoreTabs(perm).isNotEmpty()) sections.add(AdminSection.MORE)
        return sections.distinct()
    }

    /**
     * Tabs follow the order of the checks, and distinct drops repeats while keeping the first
     * position. Example: canSendPush alone gives [MESSAGING, SUPPORT, PUSH_HISTORY], and
     * canViewAnalytics alone gives [ANALYTICS, AUDIT_LOG, DASHBOARD, SECURITY]. canManageBalance
     * adds FINANCE and then INVESTORS.
     */
    private fun computeMoreTabs(perm: AdminPermissionFlags): List<AdminTab> {
        val tabs = mutableListOf<AdminTab>()
        if (perm.canViewNodes) tabs.add(AdminTab.NODES)
        if (perm.canSendPush || perm.canSendModals || perm.canSendToGroups || perm.canSendToAll) {
            tabs.add(AdminTab.MESSAGING)
        }
        if (perm.canSendPush || perm.canSendModals || perm.canSendToGroups || perm.canSendToAll) {
            tabs.add(AdminTab.SUPPORT)
        }
        if (perm.canSendPush) tabs.add(AdminTab.PUSH_HISTORY)
        if (perm.canSendModals) tabs.add(AdminTab.MESSAGES_MGMT)
        if (perm.canSendToGroups) tabs.add(AdminTab.SEGMENTS)
        if (perm.canViewAnalytics) {
            tabs.add(AdminTab.ANALYTICS)
            tabs.add(AdminTab.AUDIT_LOG)
            tabs.add(AdminTab.DASHBOARD)
        }
        if (perm.canManageAdmins) tabs.add(AdminTab.ADMINS_MGMT)
        if (perm.canManageBalance) tabs.add(AdminTab.FINANCE)
        if (perm.canManageBalance) tabs.add(AdminTab.INVESTORS)
        if (perm.canViewAnalytics) tabs.add(AdminTab.SECURITY)
        if (perm.canManageReferrals) tabs.add(AdminTab.PROMO_CODES)
        return tabs.distinct()
    }

    /**
     * Sends the typed master password to the repository to trust this device. On success it reruns
     * checkAdminAccess. An error saying the master password is not set switches to the
     * set-master-password panel instead.
     */
    private fun trustCurrentDevice() {
        viewModelScope.launch {
            val cs = _coordState.value
            // Works on a trimmed copy of the snapshot taken when the coroutine starts.
            // Whitespace-only input counts as missing and never reaches the repository.
            val masterPassword = cs.masterPasswordInput.trim()
            if (masterPassword.isBlank()) {
                _coordState.update { it.copy(deviceTrustError = DeviceTrustError.MissingPassword) }
                return@launch
            }

            // Loading is raised and the old error cleared before the call, so no stale error is
            // shown while the request runs.
            _coordState.update { it.copy(deviceTrustLoading = true, deviceTrustError = null) }
            try {
                when (val result = adminRepository.trustAdminDevice(masterPassword)) {
                    is Result.Success -> {
                        _coordState.update {
                            it.copy(
                                deviceTrustLoading = false,
                                showDeviceTrust = false,
                                masterPasswordInput = "",
                                deviceTrustError = null,
                            )
                        }
                        // Reloading the profile is what moves the admin into the first section;
                        // this coroutine does not switch sections itself.
                        checkAdminAccess()
                    }
                    is Result.Error -> {
                        // A blank server message is replaced with a fallback before matching. The
                        // substring test ignores case, so any error text containing "master
                        // password not set" opens the set-password panel instead of showing an
                        // error.
                        val msg = result.error.message.ifBlank { "Failed to verify device" }
                        if (msg.contains("master password not set", ignoreCase = true)) {
                            _coordState.update {
                                it.copy(
                                    deviceTrustLoading = false,
                                    showSetMasterPassword = true,
                                    showDeviceTrust = false,
                                    deviceTrustError = null,
                                    masterPasswordInput = "",
                                    setMasterPasswordError = null,
                                )
                            }
                        } else {
                            _coordState.update {
                                // Other failures keep the trust panel open with the message shown,
                                // and the typed password is kept for another try.
                                it.copy(deviceTrustLoading = false, deviceTrustError = DeviceTrustError.Api(msg))
                            }
                        }
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Unexpected exceptions are surfaced the same way, using the exception message or
                // a fallback text.
                _coordState.update {
                    it.copy(deviceTrustLoading = false, deviceTrustError = DeviceTrustError.Api(e.message ?: "Unexpected error"))
                }
            }
        }
    }

    /**
     * Sets a new master password using the admin's current password, then passes the new value to
     * trustCurrentDevice, so one confirmation both sets the password and trusts the device.
     */
    private fun confirmSetMasterPassword() {
        viewModelScope.launch {
            val cs = _coordState.value
            val currentPassword = cs.currentPasswordInput.trim()
            val newMaster = cs.newMasterPasswordInput.trim()
            // Checks run in order and stop at the first failure, so a blank current password is
            // reported before the length rule is checked.
            if (currentPassword.isBlank()) {
                _coordState.update { it.copy(setMasterPasswordError = SetMasterPasswordError.CurrentPasswordRequired) }
                return@launch
            }
            // After trimming, the new value must be exactly 64 characters. For example, 63 or 65
            // characters sets MasterPasswordMustBe64 without calling the repository.
            if (newMaster.length != 64) {
                _coordState.update { it.copy(setMasterPasswordError = SetMasterPasswordError.MasterPasswordMustBe64) }
                return@launch
            }

            _coordState.update { it.copy(setMasterPasswordLoading = true, setMasterPasswordError = null) }
            try {
                when (val result = adminRepository.setMasterPassword(currentPassword, newMaster)) {
                    is Result.Success -> {
                        // The new password is copied into masterPasswordInput and the trust panel
                        // reopened before trustCurrentDevice is called. That method reads the
                        // password from _coordState, so this update must come first.
                        _coordState.update {
                            it.copy(
                                setMasterPasswordLoading = false,
                                showSetMasterPassword = false,
                                setMasterPasswordError = null,
                                currentPasswordInput = "",
                                newMasterPasswordInput = "",
                                masterPasswordInput = newMaster,
                                showDeviceTrust = true,
                            )
                        }
                        trustCurrentDevice()
                    }
                    is Result.Error -> {
                        // On error the panel stays open and both inputs stay in place for
                        // correction.
                        val msg = result.error.message.ifBlank { "Failed to set master password" }
                        _coordState.update {
                            it.copy(setMasterPasswordLoading = false, setMasterPasswordError = SetMasterPasswordError.Api(msg))
                        }
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _coordState.update {
                    it.copy(setMasterPasswordLoading = false, setMasterPasswordError = SetMasterPasswordError.Api(e.message ?: "Unexpected error"))
                }
            }
        }
    }

    /**
     * Sections missing from availableSections are ignored, so a SwitchSection intent cannot open a
     * section the permissions did not grant.
     */
    private fun switchSection(section: AdminSection) {
        if (section !in _coordState.value.availableSections) return
        // Leaving OPS stops its polling. Choosing OPS always reloads the overview and calls
        // startOpsPolling again.
        if (_coordState.value.currentSection == AdminSection.OPS && section != AdminSection.OPS) {
            opsDelegate.stopOpsPolling()
        }
        // Any section change clears the selected More tab, so returning to MORE shows its list.
        _coordState.update { it.copy(currentSection = section, moreSelectedTab = null) }
        when (section) {
            AdminSection.OPS -> {
                opsDelegate.loadOpsOverview()
                // Both arguments are lambdas, so they read _coordState each time they are invoked
                // rather than capturing current values. The first is true only for an admin with
                // neither password panel open; the second reports the current section.
                opsDelegate.startOpsPolling(
                    {
                        _coordState.value.let { !it.showDeviceTrust && !it.showSetMasterPassword && it.isAdmin }
                    },
                    { _coordState.value.currentSection },
                )
            }
            AdminSection.USERS -> {
                // Other sections fetch data only while the delegate's list is still empty, so
                // revisits reuse what is there. An empty server result is therefore fetched again
                // on each visit.
                if (usersDelegate.state.value.users.isEmpty()) usersDelegate.loadUsers()
            }
            AdminSection.TASKS -> {
                if (opsDelegate.state.value.tasks.isEmpty()) opsDelegate.loadTasks()
            }
            AdminSection.ADS -> {
                if (opsDelegate.state.value.adminCampaigns.isEmpty()) opsDelegate.loadAdminCampaigns()
            }
            // MORE loads nothing until a tab is chosen through selectMoreTab.
            AdminSection.MORE -> {}
        }
    }

    /**
     * Only tabs granted by the permissions are accepted. The selection is stored before switchTab
     * triggers any loading.
     */
    private fun selectMoreTab(tab: AdminTab) {
        if (tab !in _coordState.value.availableMoreTabs) return
        _coordState.update { it.copy(moreSelectedTab = tab) }
        switchTab(tab)
    }

    /**
     * Unlike selectMoreTab, this does no permission check and does not set moreSelectedTab; the
     * SwitchTab intent reaches it directly. Most tabs load only while their data is empty or null,
     * but DASHBOARD reloads its stats on every switch.
     */
    private fun switchTab(tab: AdminTab) {
        when (tab) {
            AdminTab.DASHBOARD -> analyticsDelegate.loadDashboardStats()
            AdminTab.USERS -> {
                if (usersDelegate.state.value.users.isEmpty()) usersDelegate.loadUsers()
            }
            AdminTab.NODES -> {
                if (nodesDelegate.state.value.nodes.isEmpty()) nodesDelegate.loadNodes()
            }
            AdminTab.TASKS -> {
                if (opsDelegate.state.value.tasks.isEmpty()) opsDelegate.loadTasks()
            }
            AdminTab.MESSAGING -> {
                // One snapshot is read for all checks. Segments load if missing. The support queue
                // loads only when the stored sub-tab index is 1, and agents only when it is 2,
                // each only if still empty.
                val ms = messagingDelegate.state.value
                if (ms.segments.isEmpty()) messagingDelegate.loadSegments()
                if (ms.messagingSubTab == 1) {
                    if (ms.supportQueue.isEmpty()) messagingDelegate.loadSupportQueue()
                }
                if (ms.messagingSubTab == 2) {
                    if (ms.agents.isEmpty()) messagingDelegate.loadMessagingAgents()
                }
            }
            AdminTab.ANALYTICS -> {
                if (analyticsDelegate.state.value.userAnalytics == null) analyticsDelegate.loadAnalytics()
            }
            AdminTab.MESSAGES_MGMT -> {
                if (messagingDelegate.state.value.managedMessages.isEmpty()) messagingDelegate.loadManagedMessages()
            }
            AdminTab.SEGMENTS -> {
                if (messagingDelegate.state.value.segments.isEmpty()) messagingDelegate.loadSegments()
            }
            AdminTab.ADMINS_MGMT -> {
                if (opsDelegate.state.value.admins.isEmpty()) opsDelegate.loadAdmins()
            }
            AdminTab.AUDIT_LOG -> {
                if (opsDelegate.state.value.auditLogs.isEmpty()) opsDelegate.loadAuditLog()
            }
            AdminTab.PUSH_HISTORY -> {
                if (messagingDelegate.state.value.pushHistory.isEmpty()) messagingDelegate.loadPushHistory()
            }
            AdminTab.CAMPAIGNS -> {
                if (opsDelegate.state.value.adminCampaigns.isEmpty()) opsDelegate.loadAdminCampaigns()
            }
            AdminTab.FINANCE -> {
                if (financeDelegate.state.value.overview == null) financeDelegate.loadAll()
            }
            AdminTab.INVESTORS -> {
                // Stats and positions are checked separately, so either one loads alone when only
                // it is missing. Earnings are not loaded here.
                if (investorDelegate.state.value.stats == null) investorDelegate.loadStats()
                if (investorDelegate.state.value.positions.isEmpty()) investorDelegate.loadPositions()
            }
            AdminTab.SUPPORT -> {
                val ms = messagingDelegate.state.value
                if (ms.supportQueue.isEmpty()) messagingDelegate.loadSupportQueue()
                // SUPPORT loads the queue and the agents whatever the messaging sub-tab is.
                if (ms.agents.isEmpty()) messagingDelegate.loadMessagingAgents()
            }
            // Nothing is loaded when this tab opens; the LoadSecurityData and LoadFraudData
            // intents fetch its data.
            AdminTab.SECURITY -> {}
            AdminTab.PROMO_CODES -> {
                if (promoDelegate.state.value.promos.isEmpty()) promoDelegate.loadPromos()
            }
        }
    }

    // ── Effect collection from sub-delegates ──────────────────────────────────

    private fun collectSubEffects() {
        // Each delegate gets its own long-lived coroutine, so a collector that suspends on one
        // delegate's effects does not hold up the others. Each collector receives this ViewModel,
        // and all of them end when viewModelScope is cancelled.
        viewModelScope.launch { usersDelegate.effect.collect(UsersEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { nodesDelegate.effect.collect(NodesEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { messagingDelegate.effect.collect(MessagingEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { analyticsDelegate.effect.collect(AnalyticsEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { opsDelegate.effect.collect(OpsEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { financeDelegate.effect.collect(FinanceEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { investorDelegate.effect.collect(InvestorEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { securityDelegate.effect.collect(SecurityEffectsCollector(this@AdminViewModel)) }
        viewModelScope.launch { promoDelegate.effect.collect(PromoEffectsCollector(this@AdminViewModel)) }
    }

    /**
     * opsEvent is collected in its own coroutine for the ViewModel's lifetime, apart from
     * opsDelegate.effect, which collectSubEffects handles.
     */
    private fun collectOpsEvents() {
        // Events are handled one at a time, in arrival order. DeviceTrustRequired opens the
        // device-trust panel.
        viewModelScope.launch { opsDelegate.opsEvent.collect(OpsEventsCollector(this@AdminViewModel)) }
    }
}
