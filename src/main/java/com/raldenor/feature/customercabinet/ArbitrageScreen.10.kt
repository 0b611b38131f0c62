package com.raldenor.feature.customercabinet

import android.animation.ValueAnimator
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import kotlin.math.max
import kotlin.math.sqrt

// The claim orb: its press animation, its sizes scaled to the screen width, its engraved
// amount and label, and its divider.
@Composable
private fun ArbitrageClaimOrb(
    label: String,
    value: String,
    enabled: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val interactionsAllowed = enabled && !isLoading
    val pressed by interactionSource.collectIsPressedAsState()
    // A disabled or loading orb never sinks, even if a press is reported.
    val shiftY = if (pressed && interactionsAllowed) 6.dp else 0.dp
    // Pressing moves in 90ms, releasing moves back in 110ms.
    val shiftDuration = if (pressed) 90 else 110
    val shiftAnim = animateDpAsState(
        targetValue = shiftY,
        animationSpec = tween(shiftDuration),
        label = "arbitrageClaimPress",
    )
    // When the system animator duration scale is zero, the target offset is used at once instead
    // of the animated one.
    val shiftApplied = if (ValueAnimator.areAnimatorsEnabled()) shiftAnim.value else shiftY

    // Width of the whole screen in dp, not of the space this composable is given.
    val wDp = LocalConfiguration.current.screenWidthDp

    val orb = when {
        wDp >= 1280 -> 340.dp
        wDp >= 768 -> 300.dp
        wDp >= 480 -> 260.dp
        wDp >= 360 -> 248.dp
        else -> 224.dp
    }
    val shadowElevation = when {
        wDp >= 1280 -> 10.dp
        wDp >= 768 -> 8.dp
        else -> 7.dp
    }

    val statSp: TextUnit = when {
        wDp >= 1280 -> 21f.sp
        wDp >= 768 -> 18f.sp
        wDp >= 480 -> 16f.sp
        wDp >= 360 -> 15f.sp
        else -> 14f.sp
    }.let { base ->
        when {
            // Long values shrink: over 20 characters by 4sp, 15 to 20 by 2sp. On a 360dp screen an
            // 18-character value gets 13sp.
            value.length > 20 -> (base.value - 4f).sp
            value.length >= 15 -> (base.value - 2f).sp
            else -> base
        }
    }

    // The label is shrunk (to no less than 62%) so that one line of it fits the chord of the
    // stone at the label's height, less padding.
    val headlineBaseSp: Float = when {
        wDp >= 1280 -> 32f
        wDp >= 768 -> 28.5f
        wDp >= 480 -> 25f
        wDp >= 360 -> 23.5f
        else -> 21f
    }
    val ruleWidthDp = when {
        wDp >= 1280 -> 41.dp
        wDp >= 768 -> 36.dp
        wDp >= 480 -> 32.dp
        wDp >= 360 -> 30.dp
        else -> 27.dp
    }
    val chordDp: Dp = orb * 0.43145162f
    // Offset of the label's centre from the orb's centre; the 0.6 must stay in step with
    // centerAtFraction(0.60f) on the label below.
    val bandTopDp = orb * (0.6f - 0.5f)
    // Half-chord of the stone's circle at the label's height, doubled. With a 248dp orb: radius
    // 107dp, offset 24.8dp, so sqrt(11449 − 615.04) × 2 ≈ 208.2dp, and less 24dp padding the label
    // may be up to about 184.2dp wide. max(0, …) keeps sqrt off a negative input, which would give
    // NaN.
    val vertExtentDp = sqrt(max(0f, chordDp.value * chordDp.value - bandTopDp.value * bandTopDp.value)) * 2f
    val headlinePaddingDp = 24.dp
    val headlineMaxDp = (vertExtentDp - headlinePaddingDp.value).dp

    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Recomputed only when the label, base size, width limit or density change.
    val labelSp: TextUnit = remember(label, headlineBaseSp, headlineMaxDp, density) {
        val probe = measurer.measure(
            text = label,
            style = TextStyle(
                fontSize = headlineBaseSp.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = PNFonts.ui,
                letterSpacing = 0.01.em,
            ),
            softWrap = false,
            maxLines = 1,
        )
        // Measured with softWrap off on one line, so this is the full unwrapped width in px,
        // compared against the limit converted to px.
        val widthPx = probe.size.width
        val maxWidthPx = with(density) { headlineMaxDp.toPx() }
        val chosen =
            if (widthPx <= maxWidthPx) headlineBaseSp else headlineBaseSp * max(maxWidthPx / widthPx, 0.62f)
        chosen.sp
    }

    val stateAlpha = if (interactionsAllowed) 1f else 0.86f
    val palColors = LocalPNRedesignColors.current
    val curvature = palColors.isDark
    val dropdowndrop = if (curvature) Color.Black else ArbitrageClaimLightShade
    val lumen = curvature && interactionsAllowed

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        val decoration: DrawScope.() -> Unit = {
            drawArbitrageClaimOrbBackdrop(lumen, curvature, pressed, this)
        }
        // Pressed always uses 4dp; the light theme adds 4dp to the width-based elevation.
        val elevationM = if (pressed) 4.dp else if (curvature) shadowElevation else shadowElevation + 4.dp
        val orbBody = Modifier
            .offset(x = 0.dp, y = shiftApplied)
            .size(orb)
            .drawBehind(decoration)
            .shadow(
                elevation = elevationM,
                shape = CircleShape,
                clip = false,
                ambientColor = dropdowndrop,
                spotColor = dropdowndrop,
            )
            .semantics {
                role = Role.Button
                contentDescription = "$label: $value"
                // Lets accessibility services report the orb as disabled while loading or not
                // enabled.
                if (!interactionsAllowed) disabled()
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = interactionsAllowed,
                onClick = onClick,
            )
        Box(orbBody, contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(if (curvature) R.drawable.arbitrage_claim_orb_dark else R.drawable.arbitrage_claim_orb_light),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .scale(1.01f),
            )
            // Darkens the stone while it is pressed.
            if (pressed && interactionsAllowed) {
                // Diameter is about 0.863 of the orb: 214dp on a 248dp orb.
                Box(
                    Modifier
                        .size(chordDp * 2f)
                        .background(Color.Black.copy(alpha = 0.16f), CircleShape),
                )
            }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                EngravedArbitrageText(
                    text = value,
                    alpha = stateAlpha,
                    fontSize = statSp,
                    letterSpacing = 0.07.em,
                    maxLines = 1,
                    modifier = Modifier.centerAtFraction(0.43f),
                )
                Box(
                    Modifier
                        .centerAtFraction(0.515f)
                        .size(ruleWidthDp, 2.dp)
                        .drawBehind {
                            // The hairlines sit 0.75dp above and below the 2dp bar, outside the
                            // box; the whole rule is hidden from accessibility.
                            drawRect(
                                color = ArbitrageClaimCut,
                                topLeft = Offset(0f, -0.75.dp.toPx()),
                                size = Size(size.width, 0.75.dp.toPx()),
                            )
                            drawRect(color = ArbitrageClaimInk.copy(alpha = stateAlpha))
                            drawRect(
                                color = ArbitrageClaimCatch,
                                topLeft = Offset(0f, size.height),
                                size = Size(size.width, 0.75.dp.toPx()),
                            )
                        }
                        .clearAndSetSemantics {},
                )
                EngravedArbitrageText(
                    text = label,
                    alpha = stateAlpha,
                    fontSize = labelSp,
                    letterSpacing = 0.01.em,
                    maxLines = 2,
                    modifier = Modifier
                        .centerAtFraction(0.60f)
                        .widthIn(max = headlineMaxDp),
                )
            }
        }
    }
}

private val ArbitrageClaimInk = Color(0xFFDDA176)
private val ArbitrageClaimCatch = Color(0x4DFFD6B6)
private val ArbitrageClaimCut = Color(0x80000000)

private val ArbitrageClaimLightShade = Color(0xFF0F2A2A)
