package com.raldenor.core.network.retrofit

import com.raldenor.core.connectivity.interceptor.AutomaticRequestRetryPolicy
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink

/**
 * Interceptor that marks the bodies of requests whose method
 * [AutomaticRequestRetryPolicy] does not allow to be retried as one-shot.
 *
 *
 * It uses [RequestBody.isOneShot] to tell OkHttp that the request body can only be
 * sent once. Bodies that are already one-shot or duplex are left untouched.
 *
 *
 * A DELETE without a body gets an empty body so that it can be marked as well; other
 * requests without a body pass through unchanged.
 */
class UnsafeRequestOneShotInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val body = originalRequest.body
        // Methods that may be retried, and bodies already one-shot or duplex, go out unchanged.
        // The wrapper would report isDuplex false, hiding a duplex body.
        if (AutomaticRequestRetryPolicy.allows(originalRequest.method) ||
            body?.isOneShot() == true ||
            body?.isDuplex() == true
        ) {
            return chain.proceed(originalRequest)
        }

        // Only a bodiless DELETE is given an empty body; any other bodiless request goes out as is.
        val requestBody: RequestBody = body
            ?: if (originalRequest.method == "DELETE") EMPTY_REQUEST_BODY else return chain.proceed(originalRequest)

        // Keeps the method and headers and swaps only the body. OkHttp will not resend a one-shot
        // body after a connection failure or redirect.
        val oneShotRequest = originalRequest.newBuilder()
            .method(originalRequest.method, OneShotRequestBody(requestBody))
            .build()

        return chain.proceed(oneShotRequest)
    }

    /**
     * Forwards everything except isOneShot. isDuplex keeps its default of false.
     */
    private class OneShotRequestBody(
        private val delegate: RequestBody
    ) : RequestBody() {
        override fun contentType(): MediaType? = delegate.contentType()
        override fun contentLength(): Long = delegate.contentLength()
        override fun writeTo(sink: BufferedSink) = delegate.writeTo(sink)
        override fun isOneShot(): Boolean = true
    }

    private companion object {
        /**
         * Zero bytes and no content type, shared by every bodiless DELETE.
         */
        val EMPTY_REQUEST_BODY: RequestBody = ByteArray(0).toRequestBody(contentType = null)
    }
}
