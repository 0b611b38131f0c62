/*
 * Renders the dashboard card of active workloads: a ring chart of each workload's share with the
 * hourly total in its centre, one row per workload with logo, share bar and hourly earnings, and a
 * closing total line. WorkloadCard reads the list and total from DashboardState and passes them
 * down to WorkloadDonutChart and WorkloadRow. Both of those call workloadColor with the item's
 * colorKey, so a workload's arc and its row always share one colour. When a navigation callback is
 * given, tapping a row passes the workload category's enum name to it.
 */
package com.raldenor.feature.dashboard

import android.graphics.Paint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.brandTypeface
import com.raldenor.feature.dashboard.data.WorkloadCategory
import com.raldenor.feature.dashboard.data.WorkloadItem
import java.util.Locale

/**
 * Active workloads card.
 * Shows a donut chart and a list of active providers with per-task info.
 */
@Composable
internal fun WorkloadCard(
    state: DashboardState,
    onNavigateToDetail: ((String) -> Unit)? = null
) {
    // With no workloads the card emits nothing at all, not even the block heading.
    if (state.currentWorkloads.isEmpty()) return

    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val heading = stringResource(R.string.workload_active_tasks_section)

    PNRedesignBlock(
        strokeBrush = strokes.blue,
        title = heading,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            WorkloadDonutChart(
                workloads = state.currentWorkloads,
                totalEarnings = state.totalWorkloadEarningsPerHour,
                colors = colors,
                modifier = Modifier.size(130.dp)
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        state.currentWorkloads.forEachIndexed { index, item ->
            val handleClick = if (onNavigateToDetail != null) {
                // The lambda is remembered per callback and item, so each row keeps the same click
                // handler across recompositions until either changes; it sends the category's enum
                // name, not the provider name.
                remember(onNavigateToDetail, item) { { onNavigateToDetail(item.category.name) } }
            } else null
            WorkloadRow(
                item = item,
                colors = colors,
                onClick = handleClick
            )
            // The small gap goes only between rows, never after the last one, because a gap of the
            // same size follows the loop.
            if (index < state.currentWorkloads.lastIndex) {
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
            }
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.workload_total),
                color = colors.textNote,
                style = PNRedesignTypography.infoNote
            )
            // This format uses the device's default locale, while the chart centre formats with
            // Locale.US.
            Text(
                text = String.format("$%.4f/ч", state.totalWorkloadEarningsPerHour),
                color = PNSemanticTheme.colors.textPrimary,
                style = PNRedesignTypography.number
            )
        }
    }
}

@Composable
private fun WorkloadDonutChart(
    workloads: List<WorkloadItem>,
    totalEarnings: Double,
    colors: PNRedesignColorScheme,
    modifier: Modifier = Modifier
) {
    // The flag starts false and is set true only after the first composition, so the progress
    // animates from 0 to 1 over one second when the chart first appears instead of starting full.
    val animated = remember { mutableStateOf(false) }
    val animationProgress = animateFloatAsState(
        targetValue = if (animated.value) 1f else 0f,
        animationSpec = tween(durationMillis = 1000),
        label = "donut_reveal"
    )
    LaunchedEffect(Unit) { animated.value = true }

    // The summed shares are used as the denominator, so the segments always fill exactly the whole
    // ring; for example, 30 and 20 become halves.
    val totalPercentage = workloads.sumOf { it.percentage.toDouble() }.toFloat()

    // Colours are resolved outside the draw lambda and indexed by position, so colorList[index]
    // always matches workloads[index].
    val colorList = workloads.map { item -> workloadColor(item.colorKey, colors) }

    val trackColor = colors.textNote.copy(alpha = 0.15f)
    val labelColor = colors.primaryCyan.toArgb()

    val context = LocalContext.current
    // The brand typeface may be null; the paint below falls back to fake bold in that case.
    val orbitronTypeface = remember(context) { brandTypeface(context, true) }

    Canvas(modifier = modifier) {
        val canvasSize = size.minDimension
        // The stroke is 17.5% of the shorter side, and the arc oval is inset by half the stroke so
        // the ring's outer edge touches the canvas bounds: on a 100 px canvas the stroke is 17.5
        // px and the oval is 82.5 px square at offset 8.75.
        val strokeWidthPx = canvasSize * 0.175f
        val inset = strokeWidthPx / 2f
        val drawSize = Size(canvasSize - strokeWidthPx, canvasSize - strokeWidthPx)
        val topLeft = Offset(inset, inset)

        // A faint full circle is drawn first as the track, so any part of the ring that is not
        // covered by a segment still shows.
        drawArc(
            color = trackColor,
            startAngle = -90f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = topLeft,
            size = drawSize,
            style = Stroke(width = strokeWidthPx)
        )

        // Gaps of 3 degrees separate segments only when there are at least two; a single workload
        // gets the full 360 degrees.
        val gap = if (workloads.size > 1) 3f else 0f
        val totalSweep = 360f - gap * workloads.size
        var currentAngle = -90f

        // Example with shares 50, 30 and 20: totalSweep is 351, so the sweeps are 175.5, 105.3 and
        // 70.2 degrees, starting at -90, 88.5 and 196.8 degrees.
        workloads.forEachIndexed { index, item ->
            val segmentFraction = if (totalPercentage > 0f) {
                item.percentage / totalPercentage
            } else 0f

            // Only the sweep is scaled by the animation progress, so during the reveal each
            // segment grows from its final start angle.
            val sweep = segmentFraction * totalSweep * animationProgress.value

            // Round caps extend past the ends of an arc, so a near-zero sweep would still paint a
            // dot; sweeps of half a degree or less are skipped.
            if (sweep > 0.5f) {
                drawArc(
                    color = colorList[index],
                    startAngle = currentAngle,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = topLeft,
                    size = drawSize,
                    style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
                )
            }

            // The angle advances by the full, unanimated sweep plus the gap, so segment positions
            // stay fixed while they grow.
            currentAngle += segmentFraction * totalSweep + gap
        }

        // Totals of 0.0001 or less leave the centre empty; Locale.US keeps a dot as the decimal
        // separator.
        val profitText = if (totalEarnings > 0.0001) {
            "$${String.format(Locale.US, "%.4f", totalEarnings)}/ч"
        } else ""

        if (profitText.isNotEmpty()) {
            val textSize = canvasSize * 0.10f
            val textPaint = Paint().apply {
                color = labelColor
                this.textSize = textSize
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
                if (orbitronTypeface != null) {
                    typeface = orbitronTypeface
                    isFakeBoldText = false
                } else {
                    isFakeBoldText = true
                }
            }
            // drawText places text by its baseline, so adding a third of the text size to the
            // centre moves the label down to look roughly centred vertically.
            drawContext.canvas.nativeCanvas.drawText(
                profitText,
                center.x,
                center.y + textSize / 3f,
                textPaint
            )
        }
    }
}

@Composable
private fun WorkloadRow(
    item: WorkloadItem,
    colors: PNRedesignColorScheme,
    onClick: (() -> Unit)? = null
) {
    // The bar target is the share as a fraction clamped to 0 to 1, for example 45 becomes 0.45;
    // animateFloatAsState starts at the target, so the bar animates only when the share changes
    // later, not on first display.
    val animatedProgress = animateFloatAsState(
        targetValue = (item.percentage / 100f).coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 800),
        label = "workload_bar_${item.providerName}"
    )

    val rowColor = workloadColor(item.colorKey, colors)

    // A row is clickable only when a handler is passed in; otherwise it has no click behaviour.
    val rowModifier = if (onClick != null) {
        Modifier.clickable(onClick = onClick)
    } else Modifier

    Column(modifier = rowModifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Provider logo or category icon
                if (item.providerLogo.isNotEmpty()) {
                    SubcomposeAsyncImage(
                        model = item.providerLogo,
                        contentDescription = item.providerName,
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape),
                        loading = {
                            Icon(
                                imageVector = workloadIcon(item.category),
                                contentDescription = "Workload",
                                tint = rowColor.copy(alpha = 0.5f)
                            )
                        },
                        error = {
                            Icon(
                                imageVector = workloadIcon(item.category),
                                contentDescription = "Workload",
                                tint = rowColor
                            )
                        }
                    )
                } else {
                    // With no logo, the category icon is shown directly at the same 16 dp size as
                    // the logo.
                    Icon(
                        imageVector = workloadIcon(item.category),
                        contentDescription = "Workload",
                        modifier = Modifier.size(16.dp),
                        tint = rowColor
                    )
                }
                Spacer(modifier = Modifier.width(PNRedesignSpacing.gapXSmall))
                Text(
                    text = item.providerName,
                    color = colors.textPrimary,
                    style = PNRedesignTypography.infoNote
                )
            }
            Text(
                text = "${item.percentage}%",
                color = colors.textNote,
                style = PNRedesignTypography.hint
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        LinearProgressIndicator(
            progress = { animatedProgress.value },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = rowColor,
            trackColor = rowColor.copy(alpha = 0.12f)
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Task type + earnings row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = item.taskType,
                color = colors.textNote,
                style = PNRedesignTypography.hint
            )
            // This uses the same default-locale hourly format as the card's total line.
            Text(
                text = String.format("$%.4f/ч", item.earningsPerHour),
                color = rowColor,
                style = PNRedesignTypography.hint
            )
        }
    }
}

/**
 * Keys outside the five known names fall back to the note text colour rather than failing.
 */
private fun workloadColor(colorKey: String, colors: PNRedesignColorScheme) =
    when (colorKey) {
        "purple" -> colors.tintDeep
        "blue" -> colors.primaryCyan
        "teal" -> colors.tintAqua
        "orange" -> colors.warning
        "green" -> colors.secondaryLime
        else -> colors.textNote
    }

/**
 * The when covers every WorkloadCategory constant with no else branch, so adding a constant to the
 * enum will not compile until it gets an icon here.
 */
fun workloadIcon(category: WorkloadCategory): ImageVector = when (category) {
    WorkloadCategory.CLOUD_COMPUTING -> Icons.Default.Cloud
    WorkloadCategory.AI_ML -> Icons.Default.Memory
    WorkloadCategory.CDN -> Icons.Default.Language
    WorkloadCategory.BLOCKCHAIN_VALIDATION -> Icons.Default.AccountBalanceWallet
    WorkloadCategory.INTERNAL -> Icons.Default.Computer
    WorkloadCategory.SCIENCE -> Icons.Default.School
}
