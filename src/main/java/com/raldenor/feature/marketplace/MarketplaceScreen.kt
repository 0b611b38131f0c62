package com.raldenor.feature.marketplace

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.raldenor.domain.marketplace.model.Plan

// Turn a plan's RAM and storage figures into localized label text.

@Composable
private fun Plan.formatRamLocalized(): String {
    // From 1024 MB upward the gigabyte label is used; below that, megabytes.
    return if (ramMb >= 1024) {
        // toInt() drops any fraction of ramGb, so only whole gigabytes are shown.
        stringResource(R.string.marketplace_format_ram_gb, ramGb.toInt())
    } else {
        stringResource(R.string.marketplace_format_ram_mb, ramMb)
    }
}

@Composable
private fun Plan.formatStorageLocalized(): String {
    return stringResource(R.string.marketplace_format_storage_gb, storageGb)
}
