package com.raldenor.core.network.retrofit

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.raldenor.core.connectivity.interceptor.AutomaticRequestRetryPolicy
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.core.network.auth.SessionExpiredNotifier
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.model.response.AuthResponse
import java.security.MessageDigest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Interceptor that adds authentication headers to requests.
 *
 * The session is dropped only when the API explicitly rejects it, not merely
 * because the token-refresh request could not be sent.
 */
@Singleton
class AuthInterceptor @Inject constructor(
	private val tokenProvider: TokenProvider,
	private val deviceIdProvider: DeviceIdProvider,
	private val sessionExpiredNotifier: SessionExpiredNotifier,
) : Interceptor {

	// Serialises concurrent 401s so only one actually hits the refresh endpoint.
	// Every other request blocked here sees a *different* token already installed,
	// and adopts it instead of posting another refresh.
	private val refreshLock = Any()

	// Source of "now" for the breaker below; replaceable so a test can advance it.
	internal var nanoTime: () -> Long = System::nanoTime

	// Only touched while holding refreshLock.
	private var refreshUnavailableUntilNanos: Long? = null

	override fun intercept(chain: Interceptor.Chain): Response {
		val originalRequest = chain.request()

		// Only requests to the API origins get credentials or device signatures.
		if (!RaldeNorApiHosts.isApiOrigin(originalRequest.url)) {
			return chain.proceed(originalRequest)
		}

		// Read token once — used for both the Authorization header and the 401 handler.
		val tokenAtStart = tokenProvider.getAccessToken()
		val isAuthEndpoint = isAuthEndpoint(originalRequest)

		// Auth endpoints get no bearer token, and their 401s skip the refresh path.
		if (isAuthEndpoint) {
			// Just add content type for auth endpoints
			val authRequest = originalRequest.newBuilder()
				.addHeader("Content-Type", "application/json")
				.build()
			return chain.proceed(authRequest)
		}

		val requestBuilder = originalRequest.newBuilder()

		// Add authorization header — never add "Bearer null"
		if (!tokenAtStart.isNullOrBlank()) {
			Log.d(TAG, "Adding Authorization header with token (${tokenAtStart.length} chars) for ${originalRequest.url.encodedPath}")
			requestBuilder.addHeader("Authorization", "Bearer $tokenAtStart")
		} else if (tokenAtStart != null) {
			Log.w(TAG, "Access token is blank (empty string) \u2014 sending unauthenticated for ${originalRequest.url.encodedPath}")
		} else {
			Log.w(TAG, "No access token available - request will be unauthenticated for ${originalRequest.url.encodedPath}")
		}

		// Add device signature for Admin API
		if (isAdminEndpoint(originalRequest)) {
			val deviceId = deviceIdProvider.getDeviceId()
			val keyId = deviceIdProvider.getAdminKeyId()
			val nonce = UUID.randomUUID().toString()
			// Whole seconds, truncated; e.g. 12_999 ms gives "12".
			val timestamp = (System.currentTimeMillis() / 1000).toString()
			val requestHash = hashRequestBody(originalRequest)
			val canonicalPayload = buildCanonicalPayload(
				method = originalRequest.method,
				path = originalRequest.url.encodedPath,
				bodyHash = requestHash,
				nonce = nonce,
				timestamp = timestamp,
				deviceId = deviceId,
				keyId = keyId
			)
			val signature = deviceIdProvider.signAdminPayload(canonicalPayload)
			requestBuilder
				.addHeader("X-Admin-Device-Id", deviceId)
				.addHeader("X-Admin-Device-Key-Id", keyId)
				.addHeader("X-Admin-Device-Nonce", nonce)
				.addHeader("X-Admin-Device-Timestamp", timestamp)
				.addHeader("X-Admin-Device-Signature", signature)
				.addHeader("X-Device-Id", deviceId)
		}

		// Add content type
		requestBuilder.addHeader("Content-Type", "application/json")

		var response = chain.proceed(requestBuilder.build())

		// Handle 401 - try to refresh token
		if (response.code == 401) {
			val refreshToken = tokenProvider.getRefreshToken()

			// A request that never had credentials gets its 401 back unchanged, and stored tokens
			// are left alone.
			if (tokenAtStart.isNullOrBlank() && refreshToken.isNullOrBlank()) {
				Log.i(TAG, "Ignoring 401 for unauthenticated request: ${originalRequest.url.encodedPath}")
				return response
			}

			if (!refreshToken.isNullOrBlank()) {
				// Buffer the body and close the network stream before blocking on the refresh.
				response = response.bufferedAndClosed()

				when (val refreshResult = tryRefreshToken(chain, refreshToken, tokenAtStart)) {
					is RefreshResult.Refreshed -> {
						// Methods the retry policy considers unsafe are not replayed;
						// the caller sees the 401, while the rotated token is saved
						// for the next request.
						if (!AutomaticRequestRetryPolicy.allows(originalRequest.method)) {
							Log.i(
								TAG,
								"Token refreshed; unsafe ${originalRequest.method} was not replayed: ${originalRequest.url.encodedPath}",
							)
							// The buffered 401 is returned. The original network response was
							// already closed by bufferedAndClosed.
							return response
						}

						// Retry request with new token.
						response.close()
						// Built from originalRequest, so any header added on the first attempt is
						// absent. The removals keep a single copy even if the caller supplied
						// these headers itself.
						val retryBuilder = originalRequest.newBuilder()
							.removeHeader("Authorization")
							.addHeader("Authorization", "Bearer ${refreshResult.accessToken}")
							.addHeader("Content-Type", "application/json")

						// Re-sign admin requests with a fresh nonce and timestamp.
						if (isAdminEndpoint(originalRequest)) {
							val retryDeviceId = deviceIdProvider.getDeviceId()
							val retryKeyId = deviceIdProvider.getAdminKeyId()
							val retryNonce = UUID.randomUUID().toString()
							val retryTimestamp = (System.currentTimeMillis() / 1000).toString()
							val retryRequestHash = hashRequestBody(originalRequest)
							val retryPayload = buildCanonicalPayload(
								method = originalRequest.method,
								path = originalRequest.url.encodedPath,
								bodyHash = retryRequestHash,
								nonce = retryNonce,
								timestamp = retryTimestamp,
								deviceId = retryDeviceId,
								keyId = retryKeyId
							)
							val retrySignature = deviceIdProvider.signAdminPayload(retryPayload)
							retryBuilder.removeHeader("X-Admin-Device-Id")
							retryBuilder.removeHeader("X-Admin-Device-Key-Id")
							retryBuilder.removeHeader("X-Admin-Device-Nonce")
							retryBuilder.removeHeader("X-Admin-Device-Timestamp")
							retryBuilder.removeHeader("X-Admin-Device-Signature")
							retryBuilder.removeHeader("X-Device-Id")
							retryBuilder.addHeader("X-Admin-Device-Id", retryDeviceId)
							retryBuilder.addHeader("X-Admin-Device-Key-Id", retryKeyId)
							retryBuilder.addHeader("X-Admin-Device-Nonce", retryNonce)
							retryBuilder.addHeader("X-Admin-Device-Timestamp", retryTimestamp)
							retryBuilder.addHeader("X-Admin-Device-Signature", retrySignature)
							retryBuilder.addHeader("X-Device-Id", retryDeviceId)
						}

						// The retry's response is returned as is, so a second 401 starts no
						// further refresh.
						return chain.proceed(retryBuilder.build())
					}
					// Only a *definitive* answer from the refresh endpoint ends the session.
					RefreshResult.Rejected -> {
						// After clearing, execution falls through and returns the buffered 401 to
						// the caller.
						tokenProvider.clearTokens()
						sessionExpiredNotifier.notifySessionExpired()
					}
					RefreshResult.Unavailable -> Log.w(
						TAG,
						"Token refresh unavailable; session kept for ${originalRequest.url.encodedPath}",
					)
				}
			} else {
				Log.w(TAG, "401 received but no refresh token \u2014 forcing re-login")
				// No refresh token and the server rejected the access token — session is dead.
				tokenProvider.clearTokens()
				sessionExpiredNotifier.notifySessionExpired()
			}
		}

		return response
	}

	private fun isAuthEndpoint(request: Request): Boolean {
		val path = request.url.encodedPath
		// Substring matching, so any path containing one of these segments counts as an auth
		// endpoint.
		return path.contains("/auth/login") ||
			path.contains("/auth/register") ||
			path.contains("/auth/refresh") ||
			path.contains("/auth/oauth") ||
			path.contains("/auth/2fa/")
	}

	/**
	 * The trailing slash means "/api/v1/admin" itself is not signed.
	 */
	private fun isAdminEndpoint(request: Request): Boolean = request.url.encodedPath.startsWith("/api/v1/admin/")

	private fun hashRequestBody(request: Request): String {
		// A request with no body and a body that fails to serialise both hash the same zero-length
		// input.
		val body = request.body ?: return sha256Hex(ByteArray(0))
		return try {
			val buffer = Buffer()
			body.writeTo(buffer)
			sha256Hex(buffer.readByteArray())
		} catch (e: Exception) {
			sha256Hex(ByteArray(0))
		}
	}

	/**
	 * Fields are joined with "|" in a fixed order, e.g.
	 * "POST|/api/v1/admin/x|<hash>|<nonce>|<ts>|<device>|<key>"; the signer must rebuild the same
	 * order.
	 */
	private fun buildCanonicalPayload(
		method: String,
		path: String,
		bodyHash: String,
		nonce: String,
		timestamp: String,
		deviceId: String,
		keyId: String
	): String = listOf(
		method.uppercase(),
		path,
		bodyHash.lowercase(),
		nonce,
		timestamp,
		deviceId,
		keyId
	).joinToString("|")

	private fun sha256Hex(bytes: ByteArray): String {
		val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
		// "%02x" formats a negative Byte as its unsigned value, e.g. -1 → "ff" and 10 → "0a",
		// giving 64 lowercase hex characters.
		return digest.joinToString("") { "%02x".format(it) }
	}

	/**
	 * Attempt to refresh a rejected access token, serialised across all callers.
	 *
	 * The first 401 to reach the lock posts the refresh. Every request that was
	 * rejected carrying the same old access token queues behind it and finds a new
	 * one installed, so it retries with the result instead of starting its own
	 * refresh round-trip. Only a rejection by the refresh endpoint itself declares
	 * the session dead; a network failure is reported as [RefreshResult.Unavailable].
	 */
	private fun tryRefreshToken(
		chain: Interceptor.Chain,
		capturedRefreshToken: String,
		failedAccessToken: String?,
	): RefreshResult = synchronized(refreshLock) {
		val currentAccessToken = tokenProvider.getAccessToken()
		// A token that differs from the one this request sent means another caller already
		// refreshed. This includes the case where the request went out with no token at all.
		if (!currentAccessToken.isNullOrBlank() && currentAccessToken != failedAccessToken) {
			// Another caller already rotated the tokens while we waited.
			RefreshResult.Refreshed(currentAccessToken)
		} else {
			val unavailableUntil = refreshUnavailableUntilNanos
			// Comparing the difference with zero, rather than the two values directly, keeps the
			// check correct even if nanoTime values wrap past Long.MAX_VALUE.
			if (unavailableUntil != null && nanoTime() - unavailableUntil < 0L) {
				Log.w(TAG, "Token refresh skipped: the refresh endpoint did not answer moments ago")
				// synchronized is inline, so this return leaves tryRefreshToken itself, and the
				// lock is still released.
				return RefreshResult.Unavailable
			}
			val result = requestRefresh(chain, capturedRefreshToken)
			refreshUnavailableUntilNanos = if (result == RefreshResult.Unavailable) {
				// Each Unavailable result blocks further refresh attempts for 5 s (5_000_000_000
				// ns); callers arriving in that window get Unavailable with no network call.
				// Refreshed or Rejected clears the block.
				nanoTime() + REFRESH_UNAVAILABLE_BACKOFF_NANOS
			} else null
			result
		}
	}

	private fun requestRefresh(chain: Interceptor.Chain, capturedRefreshToken: String): RefreshResult {
		return try {
			val refreshUrl = "${ApiEndpointResolver.currentBaseUrl}/api/v1/auth/refresh"
			val jsonBody = JsonObject().apply { addProperty("refresh_token", capturedRefreshToken) }.toString()

			val refreshRequest = Request.Builder()
				.url(refreshUrl)
				.post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
				.addHeader("Content-Type", "application/json")
				.build()

			// use closes the refresh response on every branch, including the non-success ones.
			chain.proceed(refreshRequest).use { refreshResponse ->
				if (refreshResponse.isSuccessful) {
					val refreshBody = refreshResponse.body?.string()
					val authResponse = refreshBody?.let {
						Gson().fromJson(it, AuthResponse::class.java)
					}

					val newAccessToken = authResponse?.token
					val newRefreshToken = authResponse?.refreshToken
					// A success status without both tokens is treated as Unavailable, not
					// Rejected, so the session survives and the 5 s block starts.
					if (newAccessToken.isNullOrBlank() || newRefreshToken.isNullOrBlank()) {
						Log.w(TAG, "Refresh response has no tokens")
						RefreshResult.Unavailable
					} else {
						tokenProvider.saveTokens(newAccessToken, newRefreshToken)
						Log.d(TAG, "Token refreshed successfully")
						RefreshResult.Refreshed(newAccessToken)
					}
				} else if (refreshResponse.isSessionRejection()) {
					Log.w(TAG, "Token refresh rejected: HTTP ${refreshResponse.code}")
					RefreshResult.Rejected
				} else {
					// A 5xx or unrelated throttling response is retryable infrastructure
					// state, not evidence that the user's refresh token is invalid.
					Log.w(TAG, "Token refresh unavailable: HTTP ${refreshResponse.code}")
					RefreshResult.Unavailable
				}
			}
		} catch (e: Exception) {
			Log.e(TAG, "Token refresh error", e)
			// Our own request failing is not the API's verdict on the session.
			RefreshResult.Unavailable
		}
	}

	/**
	 * Decides whether a refresh response genuinely means “this session is gone”:
	 * a 401 or 403 whose body carries the matching machine-readable
	 * `unauthorized` / `forbidden` error code.
	 */
	private fun Response.isSessionRejection(): Boolean {
		val expectedError = when (code) {
			401 -> "unauthorized"
			403 -> "forbidden"
			else -> return false
		}
		// Bounded read of the error body.
		val errorCode = try {
			// peekBody does not consume the body and copies at most 4 KiB.
			val errorBody = peekBody(MAX_REFRESH_ERROR_BODY_BYTES).string()
			Gson().fromJson(errorBody, JsonObject::class.java)
				?.get("error")
				?.takeIf { it.isJsonPrimitive }
				?.asString
		} catch (e: Exception) {
			null
		}
		// A wrong status, a body that does not parse (including one cut off at 4 KiB), or an error
		// field that is not a string all count as not a rejection, so the session is kept.
		return errorCode == expectedError
	}

	private sealed interface RefreshResult {
		data class Refreshed(val accessToken: String) : RefreshResult
		data object Rejected : RefreshResult
		data object Unavailable : RefreshResult
	}

	companion object {
		private const val TAG = "AuthInterceptor"
		private val JSON_MEDIA_TYPE = "application/json".toMediaType()

		// Enough to identify the exact stable token without making an
		// untrusted endpoint's arbitrary body part of the heap.
		private const val MAX_REFRESH_ERROR_BODY_BYTES = 4L * 1024L

		// A short-lived refresh-path breaker. Long enough to absorb bursts from
		// one failed network attempt, short enough that ordinary connectivity is
		// not represented as a session problem.
		private const val REFRESH_UNAVAILABLE_BACKOFF_NANOS = 5_000_000_000L

		// The cap on what an intercepted response is allowed to buffer.
		private const val MAX_BUFFERED_ERROR_BODY_BYTES = 256L * 1024L

		/**
		 * Copies at most [MAX_BUFFERED_ERROR_BODY_BYTES] of the body into memory and
		 * closes the original response so its connection is released.
		 */
		private fun Response.bufferedAndClosed(): Response {
			// Bodies longer than the cap are cut off at 256 KiB in the copy.
			val buffered = newBuilder().body(peekBody(MAX_BUFFERED_ERROR_BODY_BYTES)).build()
			close()
			return buffered
		}
	}
}
