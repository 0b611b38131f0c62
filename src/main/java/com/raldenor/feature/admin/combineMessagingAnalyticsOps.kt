package com.raldenor.feature.admin

// Combine step for messaging + analytics + ops + finance flows; only signals a change
internal suspend fun combineMessagingAnalyticsOps(messagingState: MessagingState, analyticsState: AnalyticsState, opsState: OpsState, financeState: AdminFinanceDelegate.FinanceState, unit: Unit) {
}
