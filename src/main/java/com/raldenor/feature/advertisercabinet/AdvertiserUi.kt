package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.horizontalScroll
import com.raldenor.core.designsystem.component.PNNetworkPulseCard
import com.raldenor.core.designsystem.component.PNPulseMetrics
import com.raldenor.core.designsystem.component.PNTopBar
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdsClick
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Percent
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material.icons.outlined.TrackChanges
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.ViewCarousel
import androidx.compose.material.icons.outlined.Web
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.BigDecimal
import java.math.RoundingMode

// Shared building blocks of the advertiser cabinet: cards, pills, progress bars, metric tiles and
// the number helpers they format with.

/** Money at [scale] decimals with HALF_UP, e.g. 12.345 gives "12.35". */
internal fun formatMoney(value: BigDecimal, scale: Int = 2): String =
    value.setScale(scale, RoundingMode.HALF_UP).toPlainString()

@JvmName("formatMoneyOf")
internal fun BigDecimal.formatMoney(scale: Int = 2): String = formatMoney(this, scale)

/** [a] / [b] at [scale] decimals; a zero divisor gives zero. */
internal fun safeDivide(a: BigDecimal, b: BigDecimal, scale: Int): BigDecimal =
    if (b.signum() == 0) BigDecimal.ZERO.setScale(scale) else a.divide(b, scale, RoundingMode.HALF_UP)

/** Share of [part] in [total] as 0..1; a zero or negative total gives 0. */
internal fun safePercent(part: BigDecimal, total: BigDecimal): Float =
    if (total.signum() <= 0) 0f else safeDivide(part, total, 4).toFloat().coerceIn(0f, 1f)

/** Row weight for a percentage; weight() rejects zero, so a tiny positive value stands in. */
internal fun safeWeight(percent: Int): Float = percent.coerceAtLeast(0).toFloat().coerceAtLeast(0.001f)

/** Parses an amount typed with a dot or comma; anything unparseable is zero. */
internal fun parseAmountOrZero(text: String): BigDecimal =
    text.trim().replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO

@JvmName("parseAmountOrZeroOf")
internal fun String.parseAmountOrZero(): BigDecimal = parseAmountOrZero(this)

internal fun String.shortAddress(): String = if (length <= 14) this else "${take(8)}...${takeLast(6)}"

internal fun formatIconVector(format: CampaignFormat): ImageVector = when (format) {
    CampaignFormat.BANNER -> Icons.Outlined.ViewAgenda
    CampaignFormat.INTERSTITIAL -> Icons.Outlined.ViewCarousel
    CampaignFormat.REWARDED -> Icons.Outlined.PlayCircleOutline
    CampaignFormat.NATIVE -> Icons.Outlined.Web
}

internal fun formatColor(colorKey: String, t: AdvertiserPalette): Color = when (colorKey) {
    "blue" -> t.blue
    "purple" -> t.purple
    "green" -> t.green
    "orange" -> t.orange
    "cyan" -> t.cyan
    "pink" -> t.pink
    else -> t.accent
}

internal fun formatColorBg(colorKey: String, t: AdvertiserPalette): Color = when (colorKey) {
    "blue" -> t.blueBg
    "purple" -> t.purpleBg
    "green" -> t.greenBg
    "orange" -> t.orangeBg
    "cyan" -> t.cyanBg
    "pink" -> t.pinkBg
    else -> t.accentBg
}

@Composable
internal fun SectionCard(palette: AdvertiserPalette, background: Color = palette.bgCard, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .border(1.dp, palette.border, RoundedCornerShape(12.dp))
            .padding(PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        content = content,
    )
}

@Composable
internal fun Pill(text: String, background: Color, color: Color) {
    Text(
        text = text,
        color = color,
        style = PNRedesignTypography.label,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(background).padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

@Composable
internal fun MiniStatBadge(t: AdvertiserPalette, label: String, value: String, color: Color) {
    Column(
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(t.bgAccent).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = color, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        Text(label, color = t.textMuted, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun HorizontalProgress(
    progress: Float,
    color: Color,
    trackColor: Color,
    modifier: Modifier = Modifier.fillMaxWidth(),
    height: Dp = 6.dp,
) {
    Box(modifier.height(height).clip(RoundedCornerShape(height / 2)).background(trackColor)) {
        Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(height).background(color))
    }
}

@Composable
internal fun LegendItem(text: String, color: Color, t: AdvertiserPalette) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Text(text, color = t.textSecondary, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun BillingMethodRow(t: AdvertiserPalette, icon: String, title: String, subtitle: String, note: String, noteColor: Color) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        Text(icon, color = t.accent, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        Column(Modifier.weight(1f)) {
            Text(title, color = t.text, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.infoNote)
            Text(subtitle, color = t.textMuted, style = PNRedesignTypography.hint)
        }
        Text(note, color = noteColor, style = PNRedesignTypography.hint)
    }
}

/** Numbered steps; steps up to [current] are highlighted. */
@Composable
internal fun StepIndicator(t: AdvertiserPalette, steps: List<String>, current: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        steps.forEachIndexed { index, label ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.size(22.dp).clip(CircleShape).background(if (index <= current) t.accent else t.progressBg),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("${index + 1}", color = if (index <= current) t.bg else t.textMuted, style = PNRedesignTypography.label)
                }
                Text(label, color = if (index == current) t.text else t.textMuted, style = PNRedesignTypography.hint)
            }
        }
    }
}

@Composable
internal fun DashboardMiniKpi(
    t: AdvertiserPalette,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    label: String,
    value: String,
    accentColor: Color,
) {
    Column(modifier.clip(RoundedCornerShape(10.dp)).background(t.bgCard).padding(8.dp)) {
        icon()
        Text(value, color = accentColor, fontWeight = FontWeight.Bold, style = PNRedesignTypography.infoNote)
        Text(label, color = t.textMuted, style = PNRedesignTypography.hint)
    }
}

/** Metric tile with an optional sparkline of [series]. */
@Composable
internal fun DashboardMetricCard(
    modifier: Modifier,
    t: AdvertiserPalette,
    icon: @Composable () -> Unit,
    label: String,
    value: String,
    color: Color,
    series: List<Float> = emptyList(),
) {
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(t.bgCard).padding(PNRedesignSpacing.gapXSmall)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            icon()
            Text(label, color = t.textMuted, style = PNRedesignTypography.hint)
        }
        Text(value, color = t.text, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        if (series.size >= 2) {
            Canvas(Modifier.fillMaxWidth().height(24.dp)) {
                val max = series.maxOrNull()?.takeIf { it > 0f } ?: 1f
                val step = size.width / (series.size - 1)
                for (i in 1 until series.size) {
                    drawLine(
                        color,
                        Offset((i - 1) * step, size.height * (1f - series[i - 1] / max)),
                        Offset(i * step, size.height * (1f - series[i] / max)),
                        strokeWidth = 2f,
                    )
                }
            }
        }
    }
}

@Composable
internal fun ReportMiniMetric(
    t: AdvertiserPalette,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    label: String,
    value: String,
    valueColor: Color,
) {
    Column(modifier.clip(RoundedCornerShape(10.dp)).background(t.bgAccent).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        icon()
        Text(value, color = valueColor, fontWeight = FontWeight.Bold, style = PNRedesignTypography.infoNote)
        Text(label, color = t.textMuted, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun EfficiencyRow(p: AdvertiserPalette, label: String, value: String, tint: Color, showDivider: Boolean = true) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = p.textSecondary, style = PNRedesignTypography.hint)
        Text(value, color = tint, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.hint)
    }
    if (showDivider) HorizontalDivider(color = p.border)
}

@Composable
internal fun FormatInfoCard(t: AdvertiserPalette, label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier.clip(RoundedCornerShape(8.dp)).background(t.bgAccent).padding(8.dp)) {
        Text(label, color = t.textMuted, style = PNRedesignTypography.hint)
        Text(value, color = color, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun SelectableChip(
    text: String,
    selected: Boolean,
    palette: AdvertiserPalette,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        color = if (selected) palette.accent else palette.textSecondary,
        style = PNRedesignTypography.hint,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) palette.accentBg else palette.inputBg)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

@Composable
internal fun DetailRow(palette: AdvertiserPalette, label: String, value: String, mono: Boolean = false, showDivider: Boolean = true) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = palette.textMuted, style = PNRedesignTypography.hint)
        Text(
            value,
            color = palette.text,
            style = PNRedesignTypography.hint,
            fontWeight = FontWeight.SemiBold,
            fontFamily = if (mono) FontFamily.Monospace else null,
        )
    }
    if (showDivider) HorizontalDivider(color = palette.border)
}

@Composable
internal fun impressionsKpiIcon(t: AdvertiserPalette) = Icon(Icons.Outlined.Visibility, null, Modifier.size(16.dp), tint = t.blue)

@Composable
internal fun clicksKpiIcon(t: AdvertiserPalette) = Icon(Icons.Outlined.TouchApp, null, Modifier.size(16.dp), tint = t.accent)

@Composable
internal fun conversionsKpiIcon(t: AdvertiserPalette) = Icon(Icons.Outlined.TrackChanges, null, Modifier.size(16.dp), tint = t.purple)

@Composable
internal fun cpcKpiIcon(t: AdvertiserPalette) = Icon(Icons.Outlined.AdsClick, null, Modifier.size(16.dp), tint = t.orange)

@Composable
internal fun ReportDialogCloseIcon(t: AdvertiserPalette) = Icon(Icons.Outlined.Close, null, tint = t.textMuted)

@Composable
internal fun ReportDialogImpressionsIcon(t: AdvertiserPalette) = impressionsKpiIcon(t)

@Composable
internal fun ReportDialogClicksIcon(t: AdvertiserPalette) = clicksKpiIcon(t)

@Composable
internal fun ReportDialogConversionsIcon(t: AdvertiserPalette) = conversionsKpiIcon(t)

@Composable
internal fun ReportDialogCtrIcon(t: AdvertiserPalette) = Icon(Icons.Outlined.Percent, null, Modifier.size(16.dp), tint = t.green)

@Composable
internal fun ReportDialogCpcIcon(t: AdvertiserPalette) = cpcKpiIcon(t)

@Composable
internal fun ReportDialogViewRateIcon(t: AdvertiserPalette) = Icon(Icons.Outlined.Visibility, null, Modifier.size(16.dp), tint = t.cyan)

@Composable
internal fun CloseCreateCampaignIcon(palette: AdvertiserPalette) = Icon(Icons.Outlined.Close, null, tint = palette.textMuted)

// Steps of the create-campaign wizard.

@Composable
internal fun FormatCardContent(palette: AdvertiserPalette, format: AdFormatInfo, label: String, desc: String, sizeLabel: String) {
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(formatIconVector(format.key), null, Modifier.size(20.dp), tint = formatColor(format.colorKey, palette))
            Text(label, color = palette.text, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.infoNote)
        }
        Text(desc, color = palette.textSecondary, style = PNRedesignTypography.hint)
        Text("$sizeLabel · CPM $${format.cpmRange}", color = palette.textMuted, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun CreativeUploadPromptContent(palette: AdvertiserPalette, state: CreateCampaignState) {
    Column(Modifier.fillMaxWidth().padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(if (state.format == CampaignFormat.REWARDED) Icons.Outlined.PlayCircleOutline else Icons.Outlined.Image, null, Modifier.size(32.dp), tint = palette.accent)
        Text(stringResource(R.string.adv_your_creative), color = palette.textSecondary, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun CreativeUploadedContent(
    palette: AdvertiserPalette,
    strokes: com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme,
    state: CreateCampaignState,
    formatInfo: AdFormatInfo?,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(if (state.creativeType == CreativeType.VIDEO) Icons.Outlined.PlayCircleOutline else Icons.Outlined.Image, null, tint = palette.green)
        Column(Modifier.weight(1f)) {
            Text(state.creativeName, color = palette.text, style = PNRedesignTypography.hint, fontWeight = FontWeight.SemiBold)
            formatInfo?.let { Text(it.size, color = palette.textMuted, style = PNRedesignTypography.hint) }
        }
        PNRedesignButton(
            text = stringResource(R.string.adv_creative_word),
            onClick = { onIntent(AdvertiserCabinetIntent.RemoveCreative) },
            variant = PNRedesignButtonVariant.Text,
            size = PNRedesignButtonSize.Sm,
        )
    }
}

@Composable
internal fun BudgetWarningContent(palette: AdvertiserPalette, budget: BigDecimal) {
    Text(
        text = "${stringResource(R.string.adv_total_budget_usd)}: $${budget.formatMoney()}",
        color = palette.orange,
        style = PNRedesignTypography.hint,
        modifier = Modifier.padding(8.dp),
    )
}

@Composable
internal fun LaunchReadyContent(palette: AdvertiserPalette, state: CreateCampaignState) {
    Column(Modifier.padding(8.dp)) {
        Text(state.name, color = palette.text, fontWeight = FontWeight.Bold, style = PNRedesignTypography.infoNote)
        Text("${state.budgetUsdInput} USD · ${state.startDate} – ${state.endDate}", color = palette.textSecondary, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun PlatformPreviewCard(state: CreateCampaignState, palette: AdvertiserPalette) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(palette.bgAccent).padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(stringResource(R.string.adv_preview), color = palette.text, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.hint)
        Text(state.name.ifBlank { stringResource(R.string.adv_campaign) }, color = palette.textSecondary, style = PNRedesignTypography.hint)
        Text(stringResource(R.string.adv_ad_preview_hint), color = palette.textMuted, style = PNRedesignTypography.hint)
    }
}

/** Header of the advertiser cabinet: back, notification, inbox, profile, settings and theme. */
@Composable
internal fun TopBar(
    palette: AdvertiserPalette,
    canNavigateBack: Boolean,
    onNavigateBack: () -> Unit,
    onNavigateToRoleSelection: () -> Unit,
    onNavigateToInbox: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToNotificationCenter: () -> Unit,
    onToggleTheme: () -> Unit,
    isDark: Boolean,
    selfUserId: String?,
) {
    PNTopBar(
        title = stringResource(com.raldenor.core.common.R.string.role_label_advertiser),
        selfUserId = selfUserId,
        onBackClick = if (canNavigateBack) onNavigateBack else null,
        actions = {
            IconButton(onClick = onNavigateToNotificationCenter) { Icon(Icons.Outlined.Notifications, null, tint = palette.textSecondary) }
            IconButton(onClick = onNavigateToInbox) { Icon(Icons.Outlined.Email, null, tint = palette.textSecondary) }
            IconButton(onClick = onNavigateToProfile) { Icon(Icons.Outlined.Person, null, tint = palette.textSecondary) }
            IconButton(onClick = onNavigateToSettings) { Icon(Icons.Outlined.Settings, null, tint = palette.textSecondary) }
            IconButton(onClick = onToggleTheme) { Icon(if (isDark) Icons.Outlined.LightMode else Icons.Outlined.DarkMode, null, tint = palette.textSecondary) }
            IconButton(onClick = onNavigateToRoleSelection) { Icon(Icons.Outlined.SwapHoriz, null, tint = palette.textSecondary) }
            IconButton(onClick = onNavigateToSupport) { Icon(Icons.Outlined.HelpOutline, null, tint = palette.textSecondary) }
        },
    )
}

/** Tab row and the selected tab's section, with the network pulse below. */
@Composable
internal fun AdvertiserContent(
    modifier: Modifier,
    state: AdvertiserCabinetState,
    palette: AdvertiserPalette,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
    onNavigateToCustomerCabinet: () -> Unit,
    onNavigateToInvestorCabinet: () -> Unit,
    onNavigateToValidatorCabinet: () -> Unit,
    onNavigateToAgentCabinet: () -> Unit,
    onNavigateToProviderDashboard: () -> Unit,
    onNavigateToResourceAllocation: () -> Unit,
    onNavigateToPersonalServer: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToMarketplace: () -> Unit,
    onNavigateToReferral: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToTopUp: () -> Unit,
    onNavigateToInbox: () -> Unit,
    onNavigateToReferralMarket: () -> Unit,
    networkPulse: PNPulseMetrics?,
) {
    val data = state.data ?: return
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(PNRedesignSpacing.gapSmall), verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall)) {
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AdvertiserTab.entries.forEach { tab ->
                SelectableChip(
                    text = stringResource(
                        when (tab) {
                            AdvertiserTab.DASHBOARD -> R.string.adv_tab_overview
                            AdvertiserTab.CAMPAIGNS -> R.string.adv_tab_campaigns
                            AdvertiserTab.AUDIENCE -> R.string.adv_tab_audience
                            AdvertiserTab.FORMATS -> R.string.adv_tab_formats
                            AdvertiserTab.BILLING -> R.string.adv_tab_billing
                        },
                    ),
                    selected = state.activeTab == tab,
                    palette = palette,
                    onClick = { onIntent(AdvertiserCabinetIntent.SelectTab(tab)) },
                )
            }
        }
        when (state.activeTab) {
            AdvertiserTab.DASHBOARD -> DashboardTab(state, palette, onIntent)
            AdvertiserTab.CAMPAIGNS -> CampaignsTab(state, palette, onIntent)
            AdvertiserTab.AUDIENCE -> AudienceTab(data, palette)
            AdvertiserTab.FORMATS -> FormatsTab(data, palette)
            AdvertiserTab.BILLING -> BillingTab(data, palette, onIntent)
        }
        PNNetworkPulseCard(metrics = networkPulse)
    }
}
