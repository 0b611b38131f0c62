package com.raldenor.core.network.api

import com.raldenor.core.network.model.request.CreateTaskRequest
import com.raldenor.core.network.model.request.TaskCompleteRequest
import com.raldenor.core.network.model.request.TaskFailRequest
import com.raldenor.core.network.model.response.TaskResponse
import com.raldenor.core.network.model.response.TaskResultResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Task API endpoints — task lifecycle management.
 *
 * Base path: /api/v1/tasks
 */
interface TaskApi {

    /**
     * POST /api/v1/tasks — Create a new task
     */
    @POST("api/v1/tasks")
    suspend fun createTask(@Body request: CreateTaskRequest): Response<TaskResponse>

    /**
     * GET /api/v1/tasks/next — Fetch the next task
     */
    @GET("api/v1/tasks/next")
    suspend fun getNextTask(): Response<TaskResponse>

    /**
     * POST /api/v1/tasks/{id}/start — Mark a task as started
     */
    @POST("api/v1/tasks/{id}/start")
    suspend fun startTask(@Path("id") taskId: String): Response<Unit>

    /**
     * POST /api/v1/tasks/{id}/complete — Report task completion
     */
    @POST("api/v1/tasks/{id}/complete")
    suspend fun completeTask(
        @Path("id") taskId: String,
        @Body request: TaskCompleteRequest
    ): Response<Unit>

    /**
     * POST /api/v1/tasks/{id}/fail — Report task failure
     */
    @POST("api/v1/tasks/{id}/fail")
    suspend fun failTask(
        @Path("id") taskId: String,
        @Body request: TaskFailRequest
    ): Response<Unit>

    /**
     * GET /api/v1/tasks/{id}/status — Get current task status
     */
    @GET("api/v1/tasks/{id}/status")
    suspend fun getTaskStatus(@Path("id") taskId: String): Response<TaskResponse>

    /**
     * GET /api/v1/tasks/{id}/result — Get task result
     */
    @GET("api/v1/tasks/{id}/result")
    suspend fun getTaskResult(@Path("id") taskId: String): Response<TaskResultResponse>

    /**
     * POST /api/v1/tasks/{id}/cancel — Cancel a task
     */
    @POST("api/v1/tasks/{id}/cancel")
    suspend fun cancelTask(@Path("id") taskId: String): Response<Unit>
}
