package com.raldenor.feature.admin

// Combine step for messaging + analytics + ops + finance flows; only signals a change
internal suspend fun combineMessagingAnalyticsOps(state1: MessagingState, state2: AnalyticsState, state3: OpsState, state4: AdminFinanceDelegate.FinanceState, unit: Unit) {
}
