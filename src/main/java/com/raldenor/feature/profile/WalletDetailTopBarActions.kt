/*
 * Emits one IconButton in the top bar row whose click sends LoadWalletData to viewModel, unless
 * recomposition can be skipped.
 */
package com.raldenor.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer

// Top bar actions of the wallet detail screen: a button that reloads the wallet data.
private class WalletDetailTopBarActions(
    private val viewModel: ProfileViewModel,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skips only when changed has bit 4 set, bit 0 clear and the composer allows skipping,
        // keeping the previous output.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            IconButton(
                onClick = { this.viewModel.onIntent(ProfileIntent.LoadWalletData) },
                content = `ComposableSingletons$WalletDetailScreenKt`.`lambda$1466278671`,
            )
        }
    }
}
