/*
 * Renders the confirmation step of a top-up as a column of labelled rows: payment method, amount,
 * credited sum, gas note and receiver wallet, plus a bonus row when paying in PNODE. The chosen
 * method decides both the method label and whether the amount appears as converted PNODE or as
 * USD.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

import java.math.BigDecimal
import java.math.RoundingMode

@Composable
private fun TopupDetailsColumn(
    palette: AdvertiserPalette,
    data: AdvertiserCabinetData,
    amount: BigDecimal,
    topup: TopupFlowState,
    pnodeBonus: BigDecimal?,
    credited: BigDecimal?,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        Text(stringResource(R.string.adv_confirmation), color = palette.text, fontWeight = FontWeight.Bold, style = PNRedesignTypography.infoNote)
        // USD amount converted to PNODE at the current price, if a price is known
        val pnodePriceUsdWallet = data.contracts.pnodePriceUsd
        // The positive-price check avoids a BigDecimal division by zero; for example, 10 divided
        // by a price of 0.25 gives 40.00000000 at scale 8 before formatting, while a zero price
        // shows a dash.
        val pnodeAmountWalletStr = if (pnodePriceUsdWallet > BigDecimal.ZERO)
            "${amount.divide(pnodePriceUsdWallet, 8, RoundingMode.HALF_UP).formatMoney(2)} PNODE"
        else "—"
        DetailRow(palette, stringResource(R.string.adv_method), if (topup.method == TopupMethod.PNODE) "PNODE" else "USDT BEP-20")
        DetailRow(palette, stringResource(R.string.adv_amount), if (topup.method == TopupMethod.PNODE) pnodeAmountWalletStr else "$${amount.formatMoney()}")
        // For the PNODE method pnodeBonus must be non-null, or this line throws.
        if (topup.method == TopupMethod.PNODE) DetailRow(palette, stringResource(R.string.adv_bonus), "+$${pnodeBonus!!.formatMoney()}")
        // credited must be non-null for every method.
        DetailRow(palette, stringResource(R.string.adv_credit), "$${credited!!.formatMoney()}")
        DetailRow(palette, stringResource(R.string.adv_gas), stringResource(R.string.adv_gas_estimate))
        DetailRow(palette, stringResource(R.string.adv_receiver), data.contracts.receiverWallet.shortAddress(), mono = false)
    }
}
