package com.raldenor.feature.customercabinet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlin.text.trim

// Review dialog: star rating, comment and anonymous toggle, with the submit and cancel buttons.
@Composable
fun CreateReviewDialog(
    orderId: String,
    isSubmitting: Boolean,
    onSubmit: (String, Int, String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // 0 means no star chosen, and submit stays disabled until it is 1..5. This state is not keyed
    // on orderId, so it survives an orderId change while shown.
    var selectedRating by remember { mutableIntStateOf(0) }
    var comment by remember { mutableStateOf("") }
    var isAnonymous by remember { mutableStateOf(false) }

    val colors = PNSemanticTheme.colors

    // Outside taps and back are ignored while submitting, so the dialog stays open until the
    // caller clears isSubmitting.
    AlertDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_review_submit_button),
                onClick = {
                    if (selectedRating > 0) {
                        // The rating check repeats the button's enabled rule. The comment is sent
                        // trimmed and may be empty. The argument order is orderId, rating 1..5,
                        // comment, anonymous flag.
                        onSubmit(orderId, selectedRating, comment.trim(), isAnonymous)
                    }
                },
                enabled = selectedRating > 0 && !isSubmitting,
                loading = isSubmitting,
                size = PNRedesignButtonSize.Sm,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_deploy_cancel),
                onClick = { if (!isSubmitting) onDismiss() },
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
                enabled = !isSubmitting,
            )
        },
        title = { Text(stringResource(R.string.cabinet_review_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = stringResource(R.string.cabinet_review_rating_label),
                    color = colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tapping a star sets the rating to that star's number. Tapping it again keeps
                    // it, so once chosen the rating cannot go back to 0.
                    for (star in 1..5) {
                        // Stars up to the rating are filled. For example, rating 3 shows three
                        // filled and two outlined.
                        val char = if (star <= selectedRating) "\u2605" else "\u2606"
                        val color = if (star <= selectedRating) colors.accent else colors.textMuted
                        Text(
                            text = char,
                            color = color,
                            style = PNRedesignTypography.sectionTitle,
                            modifier = Modifier.clickable(
                                enabled = !isSubmitting,
                                onClick = { selectedRating = star },
                            ),
                        )
                    }
                }
                // An edit that would pass 500 characters is dropped whole, not truncated. A paste
                // that overflows leaves the old text unchanged.
                OutlinedTextField(
                    value = comment,
                    onValueChange = { value ->
                        if (value.length <= 500) {
                            comment = value
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text(stringResource(R.string.cabinet_review_comment_placeholder))
                    },
                    maxLines = 4,
                    enabled = !isSubmitting,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Disabled during submit, like every input, so the sent values cannot change
                    // mid-request.
                    Checkbox(
                        checked = isAnonymous,
                        onCheckedChange = { isAnonymous = it },
                        enabled = !isSubmitting,
                    )
                    Text(
                        text = stringResource(R.string.cabinet_review_anonymous),
                        color = colors.textSecondary,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        },
        containerColor = colors.surface,
    )
}
