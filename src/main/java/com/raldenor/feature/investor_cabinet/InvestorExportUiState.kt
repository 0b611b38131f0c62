/*
 * Holds export progress, a produced document awaiting handling, and optional status or error text.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.data.repository.InvestorExportPayload

data class InvestorExportUiState(
    val isExporting: Boolean = false,
    val pendingDocument: InvestorExportPayload? = null,
    val message: String? = null,
    val error: String? = null,
)
