package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/**
 * Info page: top bar with back, a gradient hero with a large emoji, then the scrollable content.
 * onBack, heroEmoji/headerEmoji and gradientColors/heroGradient/headerGradient are other names
 * for onNavigateBack, emoji and gradient; an empty gradient uses the theme accents.
 */
@Composable
fun PNInfoPageTemplate(
    title: String,
    modifier: Modifier = Modifier,
    onNavigateBack: () -> Unit = {},
    onBack: () -> Unit = onNavigateBack,
    emoji: String = "",
    heroEmoji: String = emoji,
    headerEmoji: String = heroEmoji,
    gradient: List<Color> = emptyList(),
    gradientColors: List<Color> = gradient,
    heroGradient: List<Color> = gradientColors,
    headerGradient: List<Color> = heroGradient,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val heroColors = headerGradient.ifEmpty { listOf(colors.primaryCyan, colors.secondaryLime) }
    PNRedesignScaffold(
        modifier = modifier,
        topBar = { PNRedesignTopBar(title = title, onBackClick = onBack, showGlobalControls = false) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues())
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(Brush.linearGradient(heroColors.map { it.copy(alpha = 0.35f) })),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = headerEmoji, fontSize = 56.sp)
            }
            content()
        }
    }
}
