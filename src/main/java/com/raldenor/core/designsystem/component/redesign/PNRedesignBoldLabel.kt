package com.raldenor.core.designsystem.component.redesign

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Text in regularColor where every occurrence of each of parts is drawn bold in boldColor.
 */
@Composable
fun PNRedesignBoldLabel(
    text: String,
    parts: List<String>,
    regularColor: Color,
    boldColor: Color,
    modifier: Modifier = Modifier,
) {
    // Start offsets of bold ranges, earliest first; overlapping matches keep the first.
    val ranges = parts.filter { it.isNotEmpty() }
        .flatMap { part -> Regex(Regex.escape(part)).findAll(text).map { it.range }.toList() }
        .sortedBy { it.first }
    val annotated = buildAnnotatedString {
        var pos = 0
        ranges.forEach { r ->
            if (r.first < pos) return@forEach
            append(text.substring(pos, r.first))
            withStyle(SpanStyle(color = boldColor, fontWeight = FontWeight.Bold)) { append(text.substring(r)) }
            pos = r.last + 1
        }
        append(text.substring(pos))
    }
    Text(text = annotated, color = regularColor, style = PNRedesignTypography.hint, modifier = modifier)
}
