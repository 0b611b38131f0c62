/*
 * Shows a support feedback dialog in which the user picks a rating from 1 to 10, sees a face icon
 * and label for that rating, and may type a comment; it also offers a separate five-face quick
 * survey. FeedbackDialog holds the rating and comment state. It passes the rating down to
 * NPSScale, whose ten NPSButtons send taps back up through a callback, and the same rating chooses
 * what SatisfactionIndicator shows. Button colors come from the getNPSColor bands 1–6, 7–8 and
 * 9–10. The quick survey maps its five faces to the ratings 2, 4, 6, 8 and 10, so both paths give
 * values in the same 1–10 range.
 */
package com.raldenor.feature.support.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SentimentDissatisfied
import androidx.compose.material.icons.filled.SentimentNeutral
import androidx.compose.material.icons.filled.SentimentSatisfied
import androidx.compose.material.icons.filled.SentimentVeryDissatisfied
import androidx.compose.material.icons.filled.SentimentVerySatisfied
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * The confirm click only calls onSubmit with the current rating and comment, which may be empty.
 * It does not call onDismiss, so closing the dialog after a submit rests with the caller or with
 * PNRedesignDialog.
 */
@Composable
fun FeedbackDialog(
    onDismiss: () -> Unit,
    onSubmit: (rating: Int, comment: String) -> Unit
) {
    // A rating of 0 means nothing is chosen yet, because no button carries 0. The state uses
    // remember rather than rememberSaveable, so it lasts across recompositions but resets when the
    // dialog leaves composition and comes back.
    var selectedRating by remember { mutableIntStateOf(0) }
    var comment by remember { mutableStateOf("") }

    // The confirm button stays disabled while selectedRating is 0, so onSubmit never receives 0
    // from this dialog.
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.support_feedback_title),
                style = PNRedesignTypography.blockName,
            )
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.support_submit_feedback),
                onClick = { onSubmit(selectedRating, comment) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = selectedRating > 0
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.common_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm
            )
        },
        text = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.support_feedback_question),
                style = PNRedesignTypography.infoNote,
                color = LocalPNRedesignColors.current.textNote,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(24.dp))

            // The scale is controlled: it only shows the value passed in and reports taps. Tapping
            // the selected number again sets the same value, so a choice can be changed but never
            // cleared back to 0.
            NPSScale(
                selectedRating = selectedRating,
                onRatingSelected = { selectedRating = it }
            )

            Spacer(modifier = Modifier.height(8.dp))

            // These end labels sit under the first and last buttons. They use the error and
            // success colors, matching the low and high bands of getNPSColor.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.support_nps_not_likely),
                    style = PNRedesignTypography.hint,
                    color = LocalPNRedesignColors.current.error
                )
                Text(
                    text = stringResource(R.string.support_nps_very_likely),
                    style = PNRedesignTypography.hint,
                    color = LocalPNRedesignColors.current.success
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // The indicator appears only after a choice is made. This also means its else branch
            // is never reached from this dialog.
            if (selectedRating > 0) {
                SatisfactionIndicator(rating = selectedRating)

                Spacer(modifier = Modifier.height(16.dp))
            }

            // maxLines limits how many lines are shown, not how many characters are typed. The
            // comment length is not checked before it goes to onSubmit.
            PNRedesignTextField(
                value = comment,
                onValueChange = { comment = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),
                placeholder = stringResource(R.string.support_feedback_comment_hint),
                singleLine = false,
                maxLines = 4
            )
        }
        },
    )
}

/**
 * Lays out ten 32dp circles spread evenly across the full width. At most one circle is selected,
 * since selectedRating can equal only one number.
 */
@Composable
private fun NPSScale(
    selectedRating: Int,
    onRatingSelected: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // The range is inclusive, so the buttons show 1 through 10. Each onClick lambda captures
        // its own loop value.
        for (rating in 1..10) {
            NPSButton(
                rating = rating,
                isSelected = selectedRating == rating,
                onClick = { onRatingSelected(rating) }
            )
        }
    }
}

/**
 * Draws one circular rating button. Its colors change smoothly between the selected and unselected
 * looks.
 */
@Composable
private fun NPSButton(
    rating: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val colors = LocalPNRedesignColors.current

    // When selected, the fill and the border use the same band color, so the circle looks solid;
    // for example, 7 gives the warning color. When unselected, only a textNote outline shows.
    val backgroundColor = if (isSelected) {
        getNPSColor(rating, colors.error, colors.warning, colors.success)
    } else {
        Color.Transparent
    }

    val borderColor = if (isSelected) {
        getNPSColor(rating, colors.error, colors.warning, colors.success)
    } else {
        colors.textNote
    }

    val textColor = if (isSelected) {
        Color.White
    } else {
        colors.textPrimary
    }

    // Each of the three colors animates on its own when isSelected changes. The labels only name
    // the animations for tooling.
    val animatedBackground by animateColorAsState(
        targetValue = backgroundColor,
        label = "nps_bg"
    )

    val animatedBorder by animateColorAsState(
        targetValue = borderColor,
        label = "nps_border"
    )

    val animatedTextColor by animateColorAsState(
        targetValue = textColor,
        label = "nps_text"
    )

    // clip comes before clickable, so the press ripple is drawn inside the circle rather than in
    // the square bounds.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(animatedBackground, CircleShape)
            .border(1.dp, animatedBorder, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = rating.toString(),
            style = PNRedesignTypography.hint,
            color = animatedTextColor
        )
    }
}

/**
 * Sorts a rating into three bands: 6 gives error, 7 gives warning, 9 gives success. Gray is
 * returned only for values outside 1–10, which NPSScale never produces.
 */
private fun getNPSColor(rating: Int, errorColor: Color, warningColor: Color, successColor: Color): Color {
    return when (rating) {
        in 1..6 -> errorColor
        in 7..8 -> warningColor
        in 9..10 -> successColor
        else -> Color.Gray
    }
}

/**
 * Splits 1–10 into five bands of two, each with its own icon, label and color. For example, 8
 * gives the satisfied face, the happy label and the success color at 70% alpha. These bands differ
 * from getNPSColor: 5–6 is warning here, while the button for 5 or 6 is colored error.
 */
@Composable
private fun SatisfactionIndicator(
    rating: Int
) {
    val colors = LocalPNRedesignColors.current

    // The Triple is split into three values for the row below. The else branch gives an empty
    // label and the textNote color.
    val (icon, label, color) = when (rating) {
        in 1..2 -> Triple(
            Icons.Default.SentimentVeryDissatisfied,
            stringResource(R.string.support_satisfaction_very_unhappy),
            colors.error
        )
        in 3..4 -> Triple(
            Icons.Default.SentimentDissatisfied,
            stringResource(R.string.support_satisfaction_unhappy),
            colors.error.copy(alpha = 0.7f)
        )
        in 5..6 -> Triple(
            Icons.Default.SentimentNeutral,
            stringResource(R.string.support_satisfaction_neutral),
            colors.warning
        )
        in 7..8 -> Triple(
            Icons.Default.SentimentSatisfied,
            stringResource(R.string.support_satisfaction_happy),
            colors.success.copy(alpha = 0.7f)
        )
        in 9..10 -> Triple(
            Icons.Default.SentimentVerySatisfied,
            stringResource(R.string.support_satisfaction_very_happy),
            colors.success
        )
        else -> Triple(Icons.Default.SentimentNeutral, "", colors.textNote)
    }

    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "Feedback",
            modifier = Modifier.size(32.dp),
            tint = color
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = color
        )
    }
}

/**
 * Holds no state and highlights nothing. Each tap calls onSelect right away, and repeated taps
 * call it again each time.
 */
@Composable
fun QuickSatisfactionSurvey(
    onSelect: (rating: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val colors = LocalPNRedesignColors.current

        Text(
            text = stringResource(R.string.support_quick_feedback),
            style = PNRedesignTypography.infoNote,
            color = colors.textNote
        )

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Each face sends the upper value of its SatisfactionIndicator band. For example, 2
            // falls in 1..2, so the dialog's indicator would show this same icon and color for it.
            SatisfactionEmojiButton(
                icon = Icons.Default.SentimentVeryDissatisfied,
                label = stringResource(R.string.support_emoji_terrible),
                color = colors.error,
                onClick = { onSelect(2) }
            )

            SatisfactionEmojiButton(
                icon = Icons.Default.SentimentDissatisfied,
                label = stringResource(R.string.support_emoji_bad),
                color = colors.error.copy(alpha = 0.7f),
                onClick = { onSelect(4) }
            )

            SatisfactionEmojiButton(
                icon = Icons.Default.SentimentNeutral,
                label = stringResource(R.string.support_emoji_okay),
                color = colors.warning,
                onClick = { onSelect(6) }
            )

            SatisfactionEmojiButton(
                icon = Icons.Default.SentimentSatisfied,
                label = stringResource(R.string.support_emoji_good),
                color = colors.success.copy(alpha = 0.7f),
                onClick = { onSelect(8) }
            )

            SatisfactionEmojiButton(
                icon = Icons.Default.SentimentVerySatisfied,
                label = stringResource(R.string.support_emoji_great),
                color = colors.success,
                onClick = { onSelect(10) }
            )
        }
    }
}

/**
 * The whole column is clickable, so a tap on either the icon or the label counts. The label also
 * serves as the icon's content description.
 */
@Composable
private fun SatisfactionEmojiButton(
    icon: ImageVector,
    label: String,
    color: Color,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(40.dp),
            tint = color
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = LocalPNRedesignColors.current.textNote
        )
    }
}

/**
 * Starts with no rating, so the preview shows a disabled submit button and no satisfaction
 * indicator.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0D1018)
@Composable
private fun FeedbackDialogPreview() {
    MaterialTheme {
        FeedbackDialog(
            onDismiss = {},
            onSubmit = { _, _ -> }
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0D1018)
@Composable
private fun NPSScalePreview() {
    MaterialTheme {
        NPSScale(
            selectedRating = 9,
            onRatingSelected = {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0D1018)
@Composable
private fun SatisfactionIndicatorPreview() {
    MaterialTheme {
        // Uses rating 8, so the preview shows the satisfied face with the faded success color from
        // the 7..8 band.
        SatisfactionIndicator(rating = 8)
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0D1018)
@Composable
private fun QuickSatisfactionSurveyPreview() {
    MaterialTheme {
        QuickSatisfactionSurvey(onSelect = {})
    }
}
