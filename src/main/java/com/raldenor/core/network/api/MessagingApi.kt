/*
 * Declares the Retrofit contract for the messaging backend, with one suspend function per HTTP
 * endpoint. Each call returns a Response wrapper, so error statuses arrive as values the caller
 * must check instead of being thrown. Relative paths resolve against the Retrofit base URL: most
 * sit under api/v2/messaging, and the push-token pair sits under api/v1/users. Paging differs by
 * endpoint: conversations, messages and shared media take a cursor, searches and DM request lists
 * take limit and offset, and the contact directory takes a page number. Query arguments left null
 * are dropped from the URL.
 */
package com.raldenor.core.network.api

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit receives every argument after Kotlin fills in defaults, so defaults are still sent. For
 * example, listConversations() sends limit=50&archived=false, and listMessages("c1") sends
 * limit=100.
 */
interface MessagingApi {

    // ── Core messaging ──

    @GET("api/v2/messaging/conversations")
    suspend fun listConversations(
        @Query("type") type: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("archived") archived: Boolean = false
    ): Response<ListConversationsResponse>

    /**
     * The body is the conversation as the server returns it, including the id that the {id} paths
     * below take.
     */
    @POST("api/v2/messaging/conversations")
    suspend fun createConversation(
        @Body request: CreateConversationRequest
    ): Response<MessagingConversationDto>

    /**
     * A null cursor is left out of the query instead of being sent empty, and limit defaults to
     * 100.
     */
    @GET("api/v2/messaging/conversations/{id}/messages")
    suspend fun listMessages(
        @Path("id") conversationId: String,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 100
    ): Response<ListMessagesResponse>

    /**
     * afterSeq is required and always sent, while afterEventId is added only when it is non-null.
     * For example, syncMessages("c1", 42) requests conversations/c1/sync?after_seq=42&limit=100.
     */
    @GET("api/v2/messaging/conversations/{id}/sync")
    suspend fun syncMessages(
        @Path("id") conversationId: String,
        @Query("after_seq") afterSeq: Long,
        @Query("after_event_id") afterEventId: Long? = null,
        @Query("limit") limit: Int = 100
    ): Response<SyncMessagesResponse>

    /**
     * The conversation comes only from the path, and the response echoes the message as stored.
     */
    @POST("api/v2/messaging/conversations/{id}/messages")
    suspend fun sendMessage(
        @Path("id") conversationId: String,
        @Body request: SendMessageRequest
    ): Response<MessagingMessageDto>

    @Multipart
    @POST("api/v2/messaging/upload")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part
    ): Response<UploadResponse>

    /**
     * Both ids travel in the path, and only the new content travels in EditMessageRequest.
     */
    @PUT("api/v2/messaging/conversations/{id}/messages/{msgId}")
    suspend fun editMessage(
        @Path("id") conversationId: String,
        @Path("msgId") messageId: String,
        @Body request: EditMessageRequest
    ): Response<MessagingMessageDto>

    /**
     * Response<Unit> has no useful body, so success is judged from the status code alone.
     */
    @DELETE("api/v2/messaging/conversations/{id}/messages/{msgId}")
    suspend fun deleteMessage(
        @Path("id") conversationId: String,
        @Path("msgId") messageId: String
    ): Response<Unit>

    /**
     * Adding a reaction sends the emoji in a JSON body, while removeReaction below sends it as a
     * path segment.
     */
    @POST("api/v2/messaging/conversations/{id}/messages/{msgId}/reactions")
    suspend fun addReaction(
        @Path("id") conversationId: String,
        @Path("msgId") messageId: String,
        @Body request: AddReactionRequest
    ): Response<Unit>

    @DELETE("api/v2/messaging/conversations/{id}/messages/{msgId}/reactions/{emoji}")
    suspend fun removeReaction(
        @Path("id") conversationId: String,
        @Path("msgId") messageId: String,
        @Path("emoji") emoji: String
    ): Response<Unit>

    /**
     * markRead carries a MarkReadRequest body, while markUnread below sends no body.
     */
    @POST("api/v2/messaging/conversations/{id}/read")
    suspend fun markRead(
        @Path("id") conversationId: String,
        @Body request: MarkReadRequest
    ): Response<Unit>

    @POST("api/v2/messaging/conversations/{id}/unread")
    suspend fun markUnread(
        @Path("id") conversationId: String
    ): Response<Unit>

    /**
     * Offset paging across all conversations, with a 20-result default. For example, offset=40
     * with limit=20 asks for the third page.
     */
    @GET("api/v2/messaging/messages/search")
    suspend fun searchGlobalMessages(
        @Query("q") query: String,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<GlobalMessageSearchResponse>

    /**
     * Scoped to one conversation, this returns ListMessagesResponse, the same type listMessages
     * returns.
     */
    @GET("api/v2/messaging/conversations/{id}/messages/search")
    suspend fun searchMessages(
        @Path("id") conversationId: String,
        @Query("q") query: String,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<ListMessagesResponse>

    // ── DM requests ──

    @POST("api/v2/messaging/dm/requests")
    suspend fun createDmRequest(@Body request: CreateDmRequestBody): Response<DmRequestDto>

    /**
     * Uses offset paging like the outgoing list below, and both decode into DmRequestListResponse.
     */
    @GET("api/v2/messaging/dm/requests/incoming")
    suspend fun listIncomingDmRequests(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<DmRequestListResponse>

    @GET("api/v2/messaging/dm/requests/outgoing")
    suspend fun listOutgoingDmRequests(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<DmRequestListResponse>

    /**
     * Accepting returns the updated DmRequestDto, while reject and cancel return no body.
     */
    @POST("api/v2/messaging/dm/requests/{id}/accept")
    suspend fun acceptDmRequest(@Path("id") requestId: String): Response<DmRequestDto>

    @POST("api/v2/messaging/dm/requests/{id}/reject")
    suspend fun rejectDmRequest(@Path("id") requestId: String): Response<Unit>

    @POST("api/v2/messaging/dm/requests/{id}/cancel")
    suspend fun cancelDmRequest(@Path("id") requestId: String): Response<Unit>

    // ── Users ──

    @GET("api/v2/messaging/users/search")
    suspend fun searchUsers(
        @Query("q") query: String,
        @Query("limit") limit: Int = 20
    ): Response<SearchMessagingUsersResponse>

    /**
     * Blocking is a POST on this path, and unblockUser sends a DELETE to the same path.
     */
    @POST("api/v2/messaging/users/{id}/block")
    suspend fun blockUser(@Path("id") userId: String): Response<Unit>

    @DELETE("api/v2/messaging/users/{id}/block")
    suspend fun unblockUser(@Path("id") userId: String): Response<Unit>

    @GET("api/v2/messaging/users/{id}/presence")
    suspend fun getUserPresence(@Path("id") userId: String): Response<PresenceDto>

    /**
     * A POST is used because the request carries a PresenceBatchRequest body rather than query
     * parameters.
     */
    @POST("api/v2/messaging/presence/batch")
    suspend fun getPresenceBatch(@Body request: PresenceBatchRequest): Response<PresenceBatchResponse>

    // ── Conversation actions ──

    @POST("api/v2/messaging/conversations/{id}/pin")
    suspend fun pinConversation(
        @Path("id") conversationId: String,
        @Body body: PinRequest
    ): Response<Unit>

    /**
     * Pin and mute each take a request body, unlike archive and unarchive, which are separate
     * body-less endpoints.
     */
    @POST("api/v2/messaging/conversations/{id}/mute")
    suspend fun muteConversation(
        @Path("id") conversationId: String,
        @Body body: MuteRequest
    ): Response<Unit>

    @POST("api/v2/messaging/conversations/{id}/archive")
    suspend fun archiveConversation(
        @Path("id") conversationId: String
    ): Response<Unit>

    @POST("api/v2/messaging/conversations/{id}/unarchive")
    suspend fun unarchiveConversation(
        @Path("id") conversationId: String
    ): Response<Unit>

    /**
     * The DELETE goes to the conversation resource itself, and the response has no body.
     */
    @DELETE("api/v2/messaging/conversations/{id}")
    suspend fun deleteConversation(
        @Path("id") conversationId: String
    ): Response<Unit>

    @POST("api/v2/messaging/conversations/{id}/report")
    suspend fun reportConversation(
        @Path("id") conversationId: String,
        @Body body: ReportRequest
    ): Response<Unit>

    /**
     * This cursor is a Long, unlike the String cursors above. kind defaults to "image", and a null
     * cursor is omitted.
     */
    @GET("api/v2/messaging/conversations/{id}/media")
    suspend fun getSharedMedia(
        @Path("id") conversationId: String,
        @Query("kind") kind: String = "image",
        @Query("limit") limit: Int = 30,
        @Query("cursor") cursor: Long? = null
    ): Response<SharedMediaResponse>

    /**
     * Uses the same conversation and message path pair as deleteMessage, but as a POST to a hide
     * sub-path.
     */
    @POST("api/v2/messaging/conversations/{id}/messages/{msgId}/hide")
    suspend fun hideMessage(
        @Path("id") conversationId: String,
        @Path("msgId") messageId: String
    ): Response<Unit>

    // ── Contacts ──

    @GET("api/v2/messaging/contacts/directory")
    suspend fun getContactDirectory(
        @Query("filter") filter: String = "all",
        @Query("q") query: String? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<ContactDirectoryResponse>

    /**
     * Takes no parameters, so every call requests the same URL.
     */
    @GET("api/v2/messaging/contacts/referral")
    suspend fun getReferralContacts(): Response<ReferralContactsResponse>

    // ── Groups ──

    @POST("api/v2/messaging/conversations/{id}/members")
    suspend fun addGroupMember(
        @Path("id") conversationId: String,
        @Body request: AddGroupMemberRequest
    ): Response<Unit>

    /**
     * The member is identified by a path segment rather than a body, unlike addGroupMember.
     */
    @DELETE("api/v2/messaging/conversations/{id}/members/{memberId}")
    suspend fun removeGroupMember(
        @Path("id") conversationId: String,
        @Path("memberId") memberId: String
    ): Response<Unit>

    @POST("api/v2/messaging/conversations/{id}/leave")
    suspend fun leaveGroup(
        @Path("id") conversationId: String
    ): Response<Unit>

    /**
     * A PUT carrying UpdateGroupInfoRequest, and only the status code reports the result.
     */
    @PUT("api/v2/messaging/conversations/{id}/group-info")
    suspend fun updateGroupInfo(
        @Path("id") conversationId: String,
        @Body request: UpdateGroupInfoRequest
    ): Response<Unit>

    // ── Push tokens ──

    @POST("api/v1/users/push-token")
    suspend fun registerPushToken(@Body request: PushTokenRequest): Response<Unit>

    // Retrofit's @DELETE cannot carry a @Body, so the generic form with hasBody is used
    @HTTP(method = "DELETE", path = "api/v1/users/push-token", hasBody = true)
    suspend fun revokePushToken(@Body request: RevokePushTokenRequest): Response<Unit>
}
