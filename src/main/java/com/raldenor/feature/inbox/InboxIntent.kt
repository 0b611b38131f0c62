/*
 * Defines the closed set of actions the inbox feature can receive, as a sealed hierarchy. Actions
 * without input are data objects, and actions that need input carry it as immutable constructor
 * properties. The intents cover the conversation list, direct and group creation, DM requests,
 * moderation, forwarding, composing and per-message actions. Most dialogs and sheets get a
 * matching pair of intents, Show/Dismiss or Open/Close. Because the class is sealed, an exhaustive
 * when expression over InboxIntent stops compiling until any newly added subclass is handled.
 */
package com.raldenor.feature.inbox

/**
 * A sealed class only accepts subclasses declared in the same package and module, which keeps this
 * set of cases closed.
 */
sealed class InboxIntent {
    /**
     * A data object is a single instance with generated equals, hashCode and a readable toString,
     * so every dispatch of it compares equal to every other.
     */
    data object LoadConversations : InboxIntent()
    /**
     * Equality is structural on conversationId, so two selections of the same id are equal values.
     */
    data class SelectConversation(val conversationId: String) : InboxIntent()
    data object BackToConversations : InboxIntent()
    data object RefreshCurrent : InboxIntent()
    data class ChangeFilter(val filter: ConversationFilter) : InboxIntent()
    data class ChangeDmRequestTab(val tab: DmRequestTab) : InboxIntent()
    data class ChangeSharedMediaTab(val tab: SharedMediaTab) : InboxIntent()

    data object ToggleConversationSearch : InboxIntent()
    /**
     * The text is stored exactly as given; nothing here trims or rejects it, and an empty string
     * is a valid value.
     */
    data class ConversationSearchQueryChanged(val value: String) : InboxIntent()

    data object OpenCreateDirectDialog : InboxIntent()
    data object CloseCreateDirectDialog : InboxIntent()
    data object LoadReferralContacts : InboxIntent()
    /**
     * Carries the whole suggestion object, while DirectTargetChanged below carries only free text,
     * so a picked user and a typed target arrive as different intents.
     */
    data class PickDirectUser(val user: DirectUserSuggestionUi) : InboxIntent()
    data object ClearDirectTargetSelection : InboxIntent()
    data class DirectTargetChanged(val value: String) : InboxIntent()
    data class DirectSearchQueryChanged(val value: String) : InboxIntent()
    data object CreateDirectConversation : InboxIntent()

    data object OpenCreateGroupDialog : InboxIntent()
    data object CloseCreateGroupDialog : InboxIntent()
    data object GroupNextStep : InboxIntent()
    data object GroupPrevStep : InboxIntent()
    data class GroupCreateNameChanged(val value: String) : InboxIntent()
    data class GroupParticipantQueryChanged(val value: String) : InboxIntent()
    /**
     * Equality of this intent depends on how DirectUserSuggestionUi defines equality.
     */
    data class GroupToggleParticipant(val user: DirectUserSuggestionUi) : InboxIntent()
    data object CreateGroup : InboxIntent()

    data class StartDmWithUser(val userId: String) : InboxIntent()
    data object LoadDmRequests : InboxIntent()
    data object ShowDmRequestDialog : InboxIntent()
    data object DismissDmRequestDialog : InboxIntent()
    data class DmRequestIntroChanged(val value: String) : InboxIntent()
    /**
     * introText is nullable, so null (no intro) and an empty string are different values.
     */
    data class CreateDmRequest(val toUserId: String, val introText: String?) : InboxIntent()
    data class AcceptDmRequest(val requestId: String) : InboxIntent()
    data class RejectDmRequest(val requestId: String) : InboxIntent()
    data class CancelDmRequest(val requestId: String) : InboxIntent()

    data class OpenUserProfile(val userId: String) : InboxIntent()
    data object DismissUserProfile : InboxIntent()
    data object ShowBlockDialog : InboxIntent()
    data object DismissBlockDialog : InboxIntent()
    data class BlockUser(val userId: String) : InboxIntent()
    data class UnblockUser(val userId: String) : InboxIntent()

    data object ShowReportDialog : InboxIntent()
    data object DismissReportDialog : InboxIntent()
    data class ReportReasonChanged(val value: String) : InboxIntent()
    data class ReportConversation(val conversationId: String, val reason: String) : InboxIntent()

    data class ForwardMessage(val message: ChatMessageUi) : InboxIntent()
    data class ConfirmForward(val targetConversationId: String) : InboxIntent()
    data object DismissForwardPicker : InboxIntent()

    data class MarkConversationRead(val conversationId: String) : InboxIntent()
    data class SearchMessages(val conversationId: String) : InboxIntent()
    data object ResetNewMessagesCounter : InboxIntent()
    /**
     * The amount is a plain Long with no unit conversion or range check at construction, so zero
     * and negative values can be represented.
     */
    data class FetchTransferFeePreview(val assetTicker: String, val amountRaw: Long) : InboxIntent()

    data object ToggleGlobalSearch : InboxIntent()
    data class GlobalSearchQueryChanged(val value: String) : InboxIntent()
    data object ExecuteGlobalSearch : InboxIntent()

    data object ReconnectRealtime : InboxIntent()
    data class DraftChanged(val value: String) : InboxIntent()
    data class DraftAttachmentUrlChanged(val value: String) : InboxIntent()
    data object ToggleUrlAttachInput : InboxIntent()
    data object AddDraftAttachment : InboxIntent()
    data class RemoveDraftAttachment(val url: String) : InboxIntent()
    data class AttachFile(val uri: String) : InboxIntent()
    data class AttachImage(val uri: String) : InboxIntent()
    data object StartVoiceRecording : InboxIntent()
    data object StopVoiceRecording : InboxIntent()
    data object CancelVoiceRecording : InboxIntent()
    data object ClearVoiceRecordingError : InboxIntent()
    data object SendDraft : InboxIntent()
    data object RetryOutbox : InboxIntent()
    data object LoadOlderMessages : InboxIntent()

    // Multi-participant: add member to existing group
    data class AddGroupMember(val conversationId: String) : InboxIntent()
    data class GroupAddMemberUserIdChanged(val value: String) : InboxIntent()
    data object ShowAddGroupMemberDialog : InboxIntent()
    data object DismissAddGroupMemberDialog : InboxIntent()

    // Conversation list actions
    data class ArchiveConversation(val conversationId: String) : InboxIntent()
    data class UnarchiveConversation(val conversationId: String) : InboxIntent()
    data class DeleteConversation(val conversationId: String) : InboxIntent()
    data class MarkConversationUnread(val conversationId: String) : InboxIntent()
    data class LeaveGroup(val conversationId: String) : InboxIntent()

    data class SetReplyTo(val message: ChatMessageUi) : InboxIntent()
    data object ClearReplyTo : InboxIntent()

    // Edit message
    data class StartEditMessage(val message: ChatMessageUi) : InboxIntent()
    data class EditMessageTextChanged(val value: String) : InboxIntent()
    /**
     * Holds only the two ids; the edited text is not included and comes through
     * EditMessageTextChanged.
     */
    data class ConfirmEditMessage(val conversationId: String, val messageId: String) : InboxIntent()
    data object CancelEditMessage : InboxIntent()

    /**
     * muted is an explicit target state rather than a flip, so sending the same intent twice asks
     * for the same state.
     */
    data class ToggleMute(val conversationId: String, val muted: Boolean) : InboxIntent()
    data class PinConversation(val conversationId: String, val pinned: Boolean) : InboxIntent()
    data class DeleteMessage(val conversationId: String, val messageId: String) : InboxIntent()

    /**
     * The emoji is compared as an exact string, so two intents match only when conversationId,
     * messageId and emoji are all equal.
     */
    data class AddReaction(val conversationId: String, val messageId: String, val emoji: String) : InboxIntent()
    data class RemoveReaction(val conversationId: String, val messageId: String, val emoji: String) : InboxIntent()

    data object OpenTransferSheet : InboxIntent()
    data object ShowGroupInfoSheet : InboxIntent()
    data object DismissGroupInfoSheet : InboxIntent()
    /**
     * All four fields are required and have no defaults, so a transfer intent cannot be built
     * without a recipient, asset and amount.
     */
    data class SendTransfer(
        val conversationId: String,
        val recipientUserId: String,
        val assetTicker: String,
        val amountRaw: Long,
    ) : InboxIntent()

    // Bottom sheet: conversation actions
    data class ShowConversationActionsSheet(val conversationId: String) : InboxIntent()
    data object HideConversationActionsSheet : InboxIntent()

    // Mute duration picker
    data class ShowMuteDurationSheet(val conversationId: String) : InboxIntent()
    data object HideMuteDurationSheet : InboxIntent()
    /**
     * The duration is an unparsed String; nothing here checks its format.
     */
    data class MuteWithDuration(val conversationId: String, val duration: String) : InboxIntent()

    // Shared media
    data class OpenSharedMedia(val conversationId: String) : InboxIntent()
    data object CloseSharedMedia : InboxIntent()

    // Message search
    data object ToggleMessageSearch : InboxIntent()
    data class MessageSearchQueryChanged(val value: String) : InboxIntent()

    data object DismissTransferSheet : InboxIntent()

    /**
     * A payload-free reset intent, with no field saying which error it targets.
     */
    data object ClearError : InboxIntent()
}
