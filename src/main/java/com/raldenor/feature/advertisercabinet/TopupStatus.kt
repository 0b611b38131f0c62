/*
 * Lifecycle of a top-up, from IDLE before any request to SUCCESS or FAILED.
 */
package com.raldenor.feature.advertisercabinet

enum class TopupStatus { IDLE, PENDING, CONFIRMING, SUCCESS, FAILED }
