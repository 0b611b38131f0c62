/*
 * Stages of a top-up transaction, with IDLE as the TopupState default.
 */
package com.raldenor.feature.topup

enum class TopupStatus { IDLE, PENDING, CONFIRMING, SUCCESS, FAILED }
