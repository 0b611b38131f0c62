package com.raldenor.feature.marketplace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.Plan

@Composable
internal fun PlanCard(
    plan: Plan,
    isSelected: Boolean,
    availableCount: Int,
    onClick: () -> Unit,
) {
    val (view, hapticFeedback) = rememberHapticFeedback()

    // Only an exact zero counts as out of stock and halves the alpha of every text and icon. The
    // status chip's colour instead tests availableCount > 0, which is success above zero and error
    // otherwise.
    val isOutOfStock = availableCount == 0
    val contentAlpha = if (isOutOfStock) 0.5f else 1f

    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

    // Selection is attached only while in stock, so an out-of-stock card takes no clicks, gives no
    // haptic and exposes no radio-button role.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (!isOutOfStock)
                    Modifier.selectable(
                        selected = isSelected,
                        role = Role.RadioButton,
                        onClick = remember(view, hapticFeedback, onClick) {
                            {
                                // The haptic fires before onClick, so the feedback comes even if
                                // the callback recomposes or navigates away. The lambda is
                                // remembered on view, hapticFeedback and onClick and rebuilt only
                                // when one of them changes.
                                HapticUtils.performClick(view, hapticFeedback)
                                onClick()
                            }
                        },
                    )
                else Modifier
            ),
        borderColor = if (isSelected && !isOutOfStock) strokes.accent else strokes.basic,
    ) {
        // Верх: название + галочка
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name the width left beside the checkmark, so a long name wraps
            // to two lines and then ellipsizes instead of pushing the icon out.
            Text(
                text = plan.displayName,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary.copy(alpha = contentAlpha),
                modifier = Modifier.weight(1f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The checkmark and the accent border both need the plan to be selected and in stock,
            // so a selected plan with zero units looks unselected.
            if (isSelected && !isOutOfStock) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "Marketplace",
                    tint = colors.primaryCyan,
                )
            }
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

        // Средний блок: Характеристики
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each of the three specs takes weight(1f), so they split the row into equal thirds
            // whatever their text length.
            SpecItem(
                icon = Icons.Default.Memory,
                label = stringResource(R.string.marketplace_spec_ram),
                text = plan.formatRamLocalized(),
                alpha = contentAlpha,
                modifier = Modifier.weight(1f)
            )
            SpecItem(
                icon = Icons.Default.Storage,
                label = stringResource(R.string.marketplace_spec_storage),
                text = plan.formatStorageLocalized(),
                alpha = contentAlpha,
                modifier = Modifier.weight(1f)
            )
            // CPU has no unit conversion; cpuPercent goes straight into the format string.
            SpecItem(
                icon = Icons.Default.Speed,
                label = stringResource(R.string.marketplace_spec_cpu),
                text = stringResource(R.string.marketplace_cpu_format, plan.cpuPercent),
                alpha = contentAlpha,
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

        // Нижний блок: Цена и статус
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // With softWrap off and no ellipsis, a long price stays on one line and is clipped
                // rather than wrapped. The month price below follows the same rule.
                Text(
                    text = stringResource(R.string.marketplace_price_week, plan.formatPriceWeek()),
                    style = PNRedesignTypography.blockName,
                    color = colors.primaryCyan.copy(alpha = contentAlpha),
                    softWrap = false,
                    maxLines = 1,
                )
                Text(
                    text = stringResource(R.string.marketplace_price_month, plan.formatPriceMonth()),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary.copy(alpha = contentAlpha),
                    softWrap = false,
                    maxLines = 1,
                )
            }

            // Статус
            AssistChip(
                onClick = remember { {} },
                label = {
                    Text(
                        if (isOutOfStock) stringResource(R.string.marketplace_status_out)
                        else stringResource(R.string.marketplace_status_available, availableCount),
                        style = PNRedesignTypography.hint,
                    )
                },
                enabled = false,
                colors = AssistChipDefaults.assistChipColors(
                    disabledContainerColor = if (availableCount > 0)
                        colors.success.copy(alpha = 0.3f)
                    else
                        colors.error.copy(alpha = 0.3f),
                    disabledLabelColor = if (availableCount > 0) colors.success
                    else colors.error,
                ),
            )
        }
    }
}

/**
 * Спецификация тарифа.
 * @param icon Иконка характеристики.
 * @param text Текст значения.
 * @param label Подпись характеристики.
 * @param alpha Прозрачность.
 * @param modifier Модификатор раскладки.
 */
@Composable
private fun SpecItem(
    icon: ImageVector,
    text: String,
    label: String,
    alpha: Float,
    modifier: Modifier = Modifier
) {
    // The icon carries the label as its content description, so screen readers name the spec even
    // though the label text is also shown.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        val colors = LocalPNRedesignColors.current
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(16.dp),
            tint = colors.textSecondary.copy(alpha = alpha)
        )
        Spacer(modifier = Modifier.width(PNRedesignSpacing.gapXSmall))
        Column {
            Text(
                text = text,
                style = PNRedesignTypography.hint,
                color = colors.textPrimary.copy(alpha = alpha),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = label,
                style = PNRedesignTypography.hint,
                color = colors.textSecondary.copy(alpha = alpha),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * This is composable because stringResource reads resources from the composition.
 */
@Composable
private fun Plan.formatRamLocalized(): String {
    // formatMemory yields a value together with the string resource for its unit, and that
    // resource takes the value as its format argument.
    val (value, unitResId) = formatMemory(ramMb)
    return stringResource(unitResId, value)
}

@Composable
private fun Plan.formatStorageLocalized(): String {
    val (value, unitResId) = formatMemory(storageMb)
    return stringResource(unitResId, value)
}
