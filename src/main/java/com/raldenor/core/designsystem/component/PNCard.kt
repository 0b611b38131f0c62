/*
 * Draws a full-width Material 3 card whose container, border and shadow colors come from the
 * semantic theme, picked by a tone and then drawn in one of five styles. The tone resolves three
 * candidate colors up front, and the style decides which of them are used and what gradients or
 * shadows wrap the card. isActive drives animated elevation, so toggling it eases between values
 * instead of jumping. Every style ends in the same padded column holding an optional title above
 * the caller's content.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * containerColor overrides only the tone's container color; border and glow still follow the tone.
 * The caller's modifier comes first in each chain, so fillMaxWidth, shadow and border are applied
 * after it.
 */
@Composable
fun PNCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    style: CardStyle = CardStyle.Default,
    tone: PNCardTone = PNCardTone.Surface,
    isActive: Boolean = false,
    containerColor: Color? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val semantic = PNSemanticTheme.colors
    // Eases between 2dp and 8dp over 240ms. Default and Glow use it as card elevation and Gradient
    // uses it as shadow elevation. BorderGradient and Glass pass 0dp, so isActive has no visible
    // effect on those two styles.
    val animatedElevation by animateDpAsState(
        targetValue = if (isActive) 8.dp else 2.dp,
        animationSpec = tween(durationMillis = 240),
        label = "pnCardElevation",
    )

    // Container color per tone, used unless containerColor is given.
    val targetContainer = when (tone) {
        PNCardTone.Surface -> semantic.surface
        PNCardTone.Elevated -> semantic.elevated
        PNCardTone.Accent -> semantic.accentMuted
    }
    // Border color per tone, read only by Default and Glow; the other three styles draw their own
    // brush borders. For Accent, the accent color at 35% alpha keeps the outline softer than the
    // fill.
    val targetBorder = when (tone) {
        PNCardTone.Surface -> semantic.borderSubtle
        PNCardTone.Elevated -> semantic.borderDefault
        PNCardTone.Accent -> semantic.accent.copy(alpha = 0.35f)
    }
    // Shadow tint per tone, read only by the Gradient style. For Surface it is transparent, so a
    // Surface Gradient card casts no visible shadow.
    val targetGlow = when (tone) {
        PNCardTone.Surface -> Color.Transparent
        PNCardTone.Elevated -> semantic.overlayScrim.copy(alpha = 0.22f)
        PNCardTone.Accent -> semantic.accentMuted
    }

    // A null override falls back to the tone color. Glass later applies 90% alpha to whichever
    // color wins.
    val resolvedContainerColor = containerColor ?: targetContainer
    // Shadow, border and card all share this shape so their outlines line up.
    val surfaceShape = MaterialTheme.shapes.medium

    when (style) {
        CardStyle.Default -> {
            // The border is a flat 1dp line in the tone's border color, and depth comes only from
            // the animated card elevation.
            Card(
                modifier = modifier
                    .fillMaxWidth()
                    .border(1.dp, targetBorder, surfaceShape),
                shape = surfaceShape,
                colors = CardDefaults.cardColors(containerColor = resolvedContainerColor),
                elevation = CardDefaults.cardElevation(defaultElevation = animatedElevation),
            ) {
                // Content gets 16dp padding on all sides. A non-null title adds a 12dp gap before
                // the content; a null title lets the content start at the top padding.
                Column(modifier = Modifier.padding(16.dp)) {
                    if (title != null) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(bottom = 12.dp),
                        )
                    }
                    content()
                }
            }
        }

        CardStyle.Glow -> {
            // Grows from 4dp to 12dp over 220ms, on its own curve separate from the card
            // elevation. While inactive the shadow colors are transparent, so the 4dp shadow shows
            // nothing. When active, an accentMuted shadow of up to 12dp is drawn on top of the 8dp
            // card elevation.
            val animatedGlow by animateDpAsState(
                targetValue = if (isActive) 12.dp else 4.dp,
                animationSpec = tween(durationMillis = 220),
                label = "pnCardGlowElevation",
            )

            // The shadow precedes the border in the chain and uses clip = false, so the halo can
            // spread past the card's bounds without cutting off the content.
            Card(
                modifier = modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = animatedGlow,
                        shape = surfaceShape,
                        clip = false,
                        ambientColor = if (isActive) semantic.accentMuted else Color.Transparent,
                        spotColor = if (isActive) semantic.accentMuted else Color.Transparent,
                    )
                    .border(1.dp, targetBorder, surfaceShape),
                shape = surfaceShape,
                colors = CardDefaults.cardColors(containerColor = resolvedContainerColor),
                elevation = CardDefaults.cardElevation(defaultElevation = animatedElevation),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    if (title != null) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(bottom = 12.dp),
                        )
                    }
                    content()
                }
            }
        }

        CardStyle.BorderGradient -> {
            // Infinite end offsets are resolved to the drawn size, so the 1.4dp border runs
            // diagonally from accent at the top-left to a faded accentHover at the bottom-right.
            // Card elevation is fixed at 0dp.
            Card(
                modifier = modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.4.dp,
                        brush = Brush.linearGradient(
                            colors = listOf(semantic.accent, semantic.accentHover.copy(alpha = 0.6f)),
                            start = Offset.Zero,
                            end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
                        ),
                        shape = surfaceShape,
                    ),
                shape = surfaceShape,
                colors = CardDefaults.cardColors(containerColor = resolvedContainerColor),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    if (title != null) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(bottom = 12.dp),
                        )
                    }
                    content()
                }
            }
        }

        CardStyle.Glass -> {
            // linearGradient's default start and end span the same top-left to bottom-right
            // diagonal. The container is drawn at 90% alpha so whatever sits behind the card shows
            // faintly through.
            Card(
                modifier = modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        brush = Brush.linearGradient(
                            colors = listOf(semantic.borderDefault, semantic.borderSubtle),
                        ),
                        shape = surfaceShape,
                    ),
                shape = surfaceShape,
                colors = CardDefaults.cardColors(containerColor = resolvedContainerColor.copy(alpha = 0.90f)),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            ) {
                // The background comes before the padding, so the overlayHover wash covers the
                // padded area too and fades to transparent from top to bottom.
                Column(
                    modifier = Modifier
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    semantic.overlayHover,
                                    Color.Transparent,
                                ),
                            ),
                        )
                        .padding(16.dp),
                ) {
                    if (title != null) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(bottom = 12.dp),
                        )
                    }
                    content()
                }
            }
        }

        CardStyle.Gradient -> {
            // The card's own elevation is 0dp, so all depth comes from this shadow, animated by
            // isActive and tinted by targetGlow. For example, an active Elevated card gets an 8dp
            // shadow in overlayScrim at 22% alpha.
            Card(
                modifier = modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = animatedElevation,
                        shape = surfaceShape,
                        clip = false,
                        ambientColor = targetGlow,
                        spotColor = targetGlow,
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.linearGradient(
                            colors = listOf(
                                semantic.accent.copy(alpha = 0.45f),
                                semantic.accentHover.copy(alpha = 0.14f),
                            ),
                            start = Offset.Zero,
                            end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
                        ),
                        shape = surfaceShape,
                    ),
                shape = surfaceShape,
                colors = CardDefaults.cardColors(containerColor = resolvedContainerColor),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            ) {
                // Runs opposite to the Glass wash: transparent at the top-left, deepening to
                // overlayHover toward the bottom-right, which matches the border's diagonal
                // direction.
                Column(
                    modifier = Modifier
                        .background(
                            Brush.linearGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    semantic.overlayHover,
                                ),
                                start = Offset.Zero,
                                end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
                            ),
                        )
                        .padding(16.dp),
                ) {
                    if (title != null) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(bottom = 12.dp),
                        )
                    }
                    // content runs in ColumnScope, so its children stack vertically below the
                    // title inside the padded column.
                    content()
                }
            }
        }
    }
}
