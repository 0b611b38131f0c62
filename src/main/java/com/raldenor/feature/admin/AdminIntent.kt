/*
 * Defines the closed set of actions the admin screen can dispatch, one subclass per action,
 * grouped by section: users, investors, nodes, tasks, messaging, analytics, support, security,
 * finance, campaigns and navigation. Actions with no input are data objects, so each is one shared
 * instance. Actions with input are data classes, whose equality, hashCode and toString come from
 * their constructor values. Because the class is sealed, a when over AdminIntent can list every
 * case without an else branch. Adding a subclass then forces each such when to handle it before
 * the code compiles.
 */
package com.raldenor.feature.admin

import com.raldenor.domain.server.model.AdminTransfer
import com.raldenor.domain.server.model.AdminWithdrawal

sealed class AdminIntent {
    /**
     * SwitchTab and SelectMoreTab both carry an AdminTab but are separate subclasses, so a handler
     * can tell which of the two was sent even when the tab value is the same.
     */
    data class SwitchTab(val tab: AdminTab) : AdminIntent()
    data object RefreshDashboard : AdminIntent()
    data object LoadUsers : AdminIntent()
    data class SearchUsers(val query: String) : AdminIntent()
    data class ViewUserDetails(val userId: String) : AdminIntent()
    /**
     * Carries the wanted active value rather than asking for a flip, so sending the same intent
     * twice asks for the same state both times.
     */
    data class ToggleUserActive(val userId: String, val active: Boolean) : AdminIntent()

    // Investor management
    data object LoadInvestorStats : AdminIntent()
    data object LoadInvestorPositions : AdminIntent()
    /**
     * The filter is nullable, so a handler must accept null as well as any string;
     * SetWithdrawalFilter has the same shape.
     */
    data class SetTransferFilter(val filter: String?) : AdminIntent()
    data class SetWithdrawalFilter(val filter: String?) : AdminIntent()
    /**
     * Holds the whole AdminTransfer rather than an id, and null is allowed; SelectWithdrawal does
     * the same with AdminWithdrawal.
     */
    data class SelectTransfer(val item: AdminTransfer?) : AdminIntent()
    data class SelectWithdrawal(val item: AdminWithdrawal?) : AdminIntent()
    /**
     * The index is a plain Int with no range check in this type; the same holds for
     * SelectSecuritySubTab, SetFinanceSubTab and the tab of ChangeMessagingSubTab.
     */
    data class SelectInvestorSubTab(val index: Int) : AdminIntent()

    data object LoadNodes : AdminIntent()
    data class SearchNodes(val query: String) : AdminIntent()
    /**
     * Node and task filters use the typed NodeStatusFilter and TaskFilter, while the queue, alert
     * and campaign filters take strings.
     */
    data class FilterNodes(val filter: NodeStatusFilter) : AdminIntent()
    data class ViewNodeDetails(val nodeId: String) : AdminIntent()
    data class ForceDisconnectNode(val nodeId: String) : AdminIntent()

    data object LoadTasks : AdminIntent()
    data class FilterTasks(val filter: TaskFilter) : AdminIntent()
    data class ViewTaskDetails(val taskId: String) : AdminIntent()
    data class CancelTask(val taskId: String) : AdminIntent()
    data class RetryTask(val taskId: String) : AdminIntent()

    data object LoadAdmins : AdminIntent()
    data object LoadManagedMessages : AdminIntent()
    data object LoadSupportQueue : AdminIntent()
    data object LoadSegments : AdminIntent()
    data class DeleteSegment(val segmentId: String) : AdminIntent()

    data object LoadAuditLog : AdminIntent()
    data object PreviewMessage : AdminIntent()
    data object SendMessage : AdminIntent()
    data class SetMessageTarget(val target: MessageTarget) : AdminIntent()
    data class ToggleUserSelection(val userId: String) : AdminIntent()
    data class UpdateMessageText(val text: String) : AdminIntent()
    /**
     * Neither this nor DismissSendConfirmDialog carries data, so any text, target or user
     * selection they act on is not part of the intent itself.
     */
    data object ConfirmSendMessage : AdminIntent()
    data object DismissSendConfirmDialog : AdminIntent()

    // Messaging
    data class ChangeMessagingSubTab(val tab: Int) : AdminIntent()
    data object LoadPromos : AdminIntent()
    data object LoadPushHistory : AdminIntent()
    data object LoadDmMessages : AdminIntent()
    /**
     * A null segmentId is a valid value that handlers must accept.
     */
    data class SetPushTargetSegment(val segmentId: String?) : AdminIntent()
    data class UpdatePushActionUrl(val value: String) : AdminIntent()
    data class UpdatePushImageUrl(val value: String) : AdminIntent()
    data class UpdatePushScheduleAt(val value: String) : AdminIntent()
    data class UpdateDmTargetUserId(val value: String) : AdminIntent()
    data class UpdateDmDraftText(val value: String) : AdminIntent()
    data object StartDmConversation : AdminIntent()
    data object SendDmMessage : AdminIntent()
    data object ShowCreatePromoDialog : AdminIntent()
    data object DismissCreatePromoDialog : AdminIntent()
    /**
     * One intent covers every promo form field by pairing a PromoField with its new string value;
     * UpdateCreateMessageField works the same way with CreateMessageField.
     */
    data class UpdatePromoField(val field: PromoField, val value: String) : AdminIntent()
    data object CreatePromo : AdminIntent()
    /**
     * Carries only the id, unlike ToggleMessageActive, which also states the wanted active value.
     */
    data class TogglePromo(val promoId: String) : AdminIntent()

    // Analytics
    data object LoadAnalytics : AdminIntent()
    data class ChangeAnalyticsPeriod(val period: String) : AdminIntent()

    // In-app messaging CRUD
    data object LoadAgents : AdminIntent()
    data object ShowCreateMessageDialog : AdminIntent()
    data object DismissCreateMessageDialog : AdminIntent()
    data class UpdateCreateMessageField(val field: CreateMessageField, val value: String) : AdminIntent()
    data class SetCreateMessageTargetSegment(val segmentId: String?) : AdminIntent()
    data class SetCreateMessageDismissible(val value: Boolean) : AdminIntent()
    data object CreateInAppMessage : AdminIntent()
    data class ToggleMessageActive(val messageId: String, val active: Boolean) : AdminIntent()
    data class DeleteManagedMessage(val messageId: String) : AdminIntent()

    // Support ticket actions
    data class ChangeQueueFilter(val filter: String) : AdminIntent()
    data class AssignTicket(val conversationId: String, val agentId: String) : AdminIntent()
    data class ChangeTicketStatus(val conversationId: String, val status: String) : AdminIntent()
    data class ShowAssignDialog(val conversationId: String) : AdminIntent()
    data object DismissAssignDialog : AdminIntent()

    data object LoadSecurityData : AdminIntent()
    data class DeleteAdmin(val adminId: String) : AdminIntent()
    data object ConfirmDeviceTrust : AdminIntent()
    data object DismissDeviceTrust : AdminIntent()
    data object ConfirmSetMasterPassword : AdminIntent()
    data object DismissSetMasterPassword : AdminIntent()
    data class UpdateCurrentPassword(val value: String) : AdminIntent()
    data class UpdateNewMasterPassword(val value: String) : AdminIntent()
    data class SelectSecuritySubTab(val index: Int) : AdminIntent()
    data class FilterSecurityAlerts(val severity: String) : AdminIntent()

    data object ClearMessage : AdminIntent()

    // Finance actions
    data class OpenFinanceRejectDialog(val itemId: String, val type: String) : AdminIntent()
    /**
     * The action and type travel as free strings, so the compiler does not limit which values can
     * arrive here.
     */
    data class OpenFinanceConfirmDialog(val itemId: String, val action: String, val type: String) : AdminIntent()
    data object DismissFinanceDialogs : AdminIntent()
    data class SetFinanceRejectReason(val reason: String) : AdminIntent()
    data class UpdateMasterPassword(val value: String) : AdminIntent()
    /**
     * Has no payload, so the item, action, reason and password it uses are not carried by the
     * intent.
     */
    data object ExecuteFinanceAction : AdminIntent()
    data class SetFinanceSubTab(val index: Int) : AdminIntent()
    data object LoadFinance : AdminIntent()

    // Admin campaign actions
    data object LoadAdminCampaigns : AdminIntent()
    data class FilterAdminCampaigns(val status: String?) : AdminIntent()
    data class OpenCampaignReview(val campaignId: String) : AdminIntent()
    data object CloseCampaignReview : AdminIntent()
    data class ApproveCampaign(val campaignId: String) : AdminIntent()
    data class ShowRejectDialog(val campaignId: String) : AdminIntent()
    data class UpdateRejectReason(val value: String) : AdminIntent()
    /**
     * Carries no campaign id; only ShowRejectDialog names the campaign, and the reason text
     * arrives separately through UpdateRejectReason.
     */
    data object ConfirmRejectCampaign : AdminIntent()
    data object DismissRejectDialog : AdminIntent()
    data object AddCampaignReviewNote : AdminIntent()
    data class UpdateCampaignReviewNoteInput(val value: String) : AdminIntent()

    // Revenue analytics
    data class LoadRevenueAnalytics(val period: String = "30d") : AdminIntent()
    data class SelectRevenuePeriod(val period: String) : AdminIntent()
    data object LoadInvestorEarnings : AdminIntent()
    /**
     * LoadTopEarners() with no argument gives type "all".
     */
    data class LoadTopEarners(val type: String = "all") : AdminIntent()
    /**
     * The amount is a Double with no check in this type, so any Double value can be constructed
     * here.
     */
    data class CreditInvestorNative(val userId: String, val amount: Double, val note: String) : AdminIntent()

    // Fraud detection
    data object LoadFraudData : AdminIntent()

    // Navigation
    data class SelectMoreTab(val tab: AdminTab) : AdminIntent()
    data object BackToMore : AdminIntent()

    // Ops
    data object RefreshOpsOverview : AdminIntent()

    // Section navigation
    data class SwitchSection(val section: AdminSection) : AdminIntent()
    /**
     * Like BackToMore, this carries no data, so the screen to return to is not part of the intent.
     */
    data object GoBack : AdminIntent()
}
