package com.raldenor.feature.topup

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.ContractAddressRow
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Lists the top-up methods, with notes and contract rows shown only under the selected card.
 */
@Composable
private fun MethodStep(state: TopupState, onIntent: (TopupIntent) -> Unit) {
    val colors = LocalPNRedesignColors.current
    // Network info
    Text(
        stringResource(R.string.topup_bsc_network_note),
        style = PNRedesignTypography.hint,
        color = PNSemanticTheme.colors.textSecondary,
    )
    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

    Text(stringResource(R.string.topup_select_method), style = PNRedesignTypography.blockName)
    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

    // USDT BEP-20
    MethodCard(
        title = stringResource(R.string.topup_usdt_title),
        subtitle = stringResource(R.string.topup_usdt_description),
        badge = stringResource(R.string.topup_no_fee),
        badgeColor = colors.success,
        isSelected = state.method == TopupMethod.USDT,
        onClick = { onIntent(TopupIntent.SelectMethod(TopupMethod.USDT)) },
    )
    // The BEP-20 warning shows only while USDT is selected.
    if (state.method == TopupMethod.USDT) {
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            stringResource(R.string.topup_usdt_bep20_note),
            style = PNRedesignTypography.hint,
            color = colors.warning,
        )
    }
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

    // PNODE token
    val pnodePrice = state.pnodePriceUsd
    // A zero price falls back to the plain description instead of showing "0.0000". HALF_UP to
    // four places turns 0.123456 into "0.1235".
    val pnodeSubtitle = if (pnodePrice > BigDecimal.ZERO)
        stringResource(R.string.topup_pnode_price, pnodePrice.setScale(4, RoundingMode.HALF_UP).toString())
    else
        stringResource(R.string.topup_pnode_description)
    MethodCard(
        title = stringResource(R.string.topup_pnode_title),
        subtitle = pnodeSubtitle,
        badge = stringResource(R.string.topup_ecosystem),
        badgeColor = colors.primaryCyan,
        isSelected = state.method == TopupMethod.PNODE,
        onClick = { onIntent(TopupIntent.SelectMethod(TopupMethod.PNODE)) },
    )
    // Show PNODE contract info when selected
    if (state.method == TopupMethod.PNODE) {
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        // The PNODE address is fixed here. Extra tokens take theirs from state.contracts.
        ContractAddressRow(
            address = "0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344",
            scanUrl = "https://bscscan.com/token/0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344",
            label = "PNODE Contract",
            showScanButton = true,
        )
    }
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

    // BNB native
    val bnbPrice = state.bnbPriceUsd
    // BNB uses two places, unlike PNODE's four: 612.345 becomes "612.35".
    val bnbSubtitle = if (bnbPrice > BigDecimal.ZERO)
        stringResource(R.string.topup_bnb_price, bnbPrice.setScale(2, RoundingMode.HALF_UP).toString())
    else
        stringResource(R.string.topup_bnb_description)
    MethodCard(
        title = stringResource(R.string.topup_bnb_title),
        subtitle = bnbSubtitle,
        badge = stringResource(R.string.topup_native),
        badgeColor = colors.warning,
        isSelected = state.method == TopupMethod.BNB,
        onClick = { onIntent(TopupIntent.SelectMethod(TopupMethod.BNB)) },
    )
    // The gas note shows for PNODE and BNB only, never for USDT or the extra tokens.
    if (state.method == TopupMethod.PNODE || state.method == TopupMethod.BNB) {
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            stringResource(R.string.topup_gas_prerequisite),
            style = PNRedesignTypography.hint,
            color = colors.warning,
        )
    }

    val contracts = state.contracts
    // When contracts is null, no extra token cards are drawn.
    val extraTokens = contracts?.extraTokens.orEmpty()

    // Additional configured tokens.
    extraTokens.forEach { token ->
        val method = TopupMethod(token.symbol)
        val price = token.priceUsd
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        MethodCard(
            title = token.symbol,
            subtitle = if (price != null && price > BigDecimal.ZERO) {
                stringResource(R.string.topup_generic_token_price, token.symbol, price.setScale(4, RoundingMode.HALF_UP).toString())
            } else {
                stringResource(R.string.topup_generic_token_description, token.symbol)
            },
            badge = stringResource(R.string.topup_ecosystem),
            badgeColor = colors.primaryCyan,
            isSelected = state.method == method,
            onClick = { onIntent(TopupIntent.SelectMethod(method)) },
        )
        if (state.method == method) {
            Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            ContractAddressRow(
                address = token.contract,
                scanUrl = "https://bscscan.com/token/${token.contract}",
                label = "${token.symbol} Contract",
                showScanButton = true,
            )
        }
    }

    // Current balance
    if (state.currentBalanceUsd > BigDecimal.ZERO) {
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        Text(
            stringResource(R.string.topup_current_balance, state.currentBalanceUsd.setScale(2, RoundingMode.HALF_UP).toString()),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
    }
}
