/*
 * Renders a form for filing a support ticket and links it to a view model through one state flow,
 * one intent callback and one effect flow. NewTicketScreen collects the state, passes each user
 * action to viewModel::onIntent as a NewTicketIntent, and reacts to effects by navigating back,
 * handing on the created ticket id, or showing a snackbar. NewTicketContent draws category chips,
 * subject and description fields, priority chips and a submit button from NewTicketState alone, so
 * previews can drive it with a fixed state and a no-op callback. Small helpers turn categories and
 * priorities into icons and labels, and UserIdHint lets the user copy their own id.
 */
package com.raldenor.feature.support.newticket

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.support.NewTicketEffect
import com.raldenor.feature.support.NewTicketIntent
import com.raldenor.feature.support.NewTicketState
import com.raldenor.feature.support.model.TicketCategory
import com.raldenor.feature.support.model.TicketPriority
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * New Ticket Screen.
 * Form for creating a new support ticket with category selection, subject, description and priority.
 *
 * @param onNavigateBack Callback to navigate back
 * @param onTicketCreated Callback with created ticket ID for navigation
 * @param viewModel NewTicketViewModel instance
 */
@Composable
fun NewTicketScreen(
    onNavigateBack: () -> Unit,
    onTicketCreated: (String) -> Unit,
    viewModel: NewTicketViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and the
    // delegated read recomposes the screen on each new state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the snackbar queue survives recomposition; the effect collector writes to it
    // and the scaffold's SnackbarHost displays it.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // System back calls onNavigateBack directly, like the top bar's back button, without sending
    // an intent to the view model.
    BackHandler(onBack = onNavigateBack)

    // Collect effects
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once when the screen enters composition and is not
        // restarted on recomposition.
        viewModel.effect.collect { effect ->
            when (effect) {
                is NewTicketEffect.NavigateBack -> {
                    onNavigateBack()
                }
                is NewTicketEffect.TicketCreated -> {
                    onTicketCreated(effect.ticketId)
                }
                is NewTicketEffect.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so later
                    // effects wait in this collector until then; the string id is resolved through
                    // the context because this block is not a composable scope.
                    snackbarHostState.showSnackbar(context.getString(effect.messageRes))
                }
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.support_new_ticket),
                onBackClick = onNavigateBack,
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding.sanitizedPaddingValues())) {
            NewTicketContent(
                state = state,
                onIntent = viewModel::onIntent,
                selfUserId = viewModel.selfUserId,
            )
        }
    }
}

/**
 * The opt-in is needed for FlowRow and its maxItemsInEachRow parameter used below.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
internal fun NewTicketContent(
    state: NewTicketState,
    onIntent: (NewTicketIntent) -> Unit,
    selfUserId: String? = null,
) {
    // Used only for the colour of the category error text.
    val scheme = LocalPNRedesignColors.current

    // Navigation-bar and IME padding come before verticalScroll, so the scroll viewport shrinks
    // when the keyboard opens and the lower fields can still be scrolled into view; the later
    // paddings apply inside the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // User ID hint
        if (selfUserId != null) {
            // Shown only when an id is passed; the parameter defaults to null, so the previews
            // leave it out.
            UserIdHint(selfUserId)
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Category selection
        Text(
            text = stringResource(R.string.support_select_category),
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Spacer(modifier = Modifier.height(8.dp))
        PNRedesignBlock {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips come from state.categories, so an empty list leaves the block empty; a
                // chip counts as selected when its key equals the selectedCategory string.
                for (category in state.categories) {
                    CategoryChip(
                        category = category,
                        isSelected = state.selectedCategory == category.key,
                        onClick = {
                            onIntent(NewTicketIntent.SelectCategory(category.key))
                        },
                    )
                }
            }
            // categoryError is a ready-made string shown as is; null means no error and no extra
            // spacing.
            if (state.categoryError != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = state.categoryError,
                    style = PNRedesignTypography.hint,
                    color = scheme.error,
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Subject
        Text(
            text = stringResource(R.string.support_subject),
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The error flag and the message both come from subjectError, so any non-null value marks
        // the field red and shows that text.
        PNRedesignTextField(
            value = state.subject,
            onValueChange = { onIntent(NewTicketIntent.UpdateSubject(it)) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = stringResource(R.string.support_subject_hint),
            singleLine = true,
            isError = state.subjectError != null,
            errorMessage = state.subjectError,
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Description
        Text(
            text = stringResource(R.string.support_description),
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Multi-line input at a fixed 160dp height; longer text scrolls inside the field instead
        // of growing the form.
        PNRedesignTextField(
            value = state.description,
            onValueChange = { onIntent(NewTicketIntent.UpdateDescription(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp),
            placeholder = stringResource(R.string.support_description_hint),
            singleLine = false,
            isError = state.descriptionError != null,
            errorMessage = state.descriptionError,
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Priority
        Text(
            text = stringResource(R.string.support_priority),
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.support_priority_hint),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Spacer(modifier = Modifier.height(8.dp))
        PNRedesignBlock {
            // maxItemsInEachRow = 2 wraps the priority chips two per row, so the four priorities
            // form two rows.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                maxItemsInEachRow = 2,
            ) {
                // Iterates every TicketPriority entry in declaration order; only the one equal to
                // state.priority is shown as selected.
                for (priority in TicketPriority.entries) {
                    PriorityChip(
                        priority = priority,
                        isSelected = state.priority == priority,
                        onClick = {
                            onIntent(NewTicketIntent.SetPriority(priority))
                        },
                    )
                }
            }
        }

        // The submit button below is enabled only when subject, description and selectedCategory
        // are all non-blank, so a subject of "   " keeps it disabled; priority is not checked, and
        // isSubmitting turns on its loading indicator.
        Spacer(modifier = Modifier.height(32.dp))

        // Submit Button
        PNRedesignButton(
            text = stringResource(R.string.support_submit_ticket),
            onClick = { onIntent(NewTicketIntent.SubmitTicket) },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.subject.isNotBlank() && state.description.isNotBlank() && state.selectedCategory.isNotBlank(),
            isLoading = state.isSubmitting,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Help text
        Text(
            text = stringResource(R.string.support_submit_help),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
internal fun CategoryChip(
    category: TicketCategory,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val scheme = LocalPNRedesignColors.current
    // Unknown icon names fall back to the MoreHoriz icon in getCategoryIcon.
    val icon = getCategoryIcon(category.iconName)
    val name = getCategoryName(category)

    // The leading icon takes the primaryCyan tint when selected and the secondary text colour
    // otherwise, so icon colour follows the selection.
    PNRedesignChip(
        text = name,
        selected = isSelected,
        onClick = onClick,
        leadingIcon = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = if (isSelected) LocalPNRedesignColors.current.primaryCyan else PNSemanticTheme.colors.textSecondary,
            )
        },
    )
}

@Composable
internal fun PriorityChip(
    priority: TicketPriority,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The when covers every TicketPriority entry with no else branch, so a new entry will not
    // compile until it gets a label here.
    val labelResId = when (priority) {
        TicketPriority.LOW -> R.string.support_priority_low
        TicketPriority.NORMAL -> R.string.support_priority_normal
        TicketPriority.HIGH -> R.string.support_priority_high
        TicketPriority.URGENT -> R.string.support_priority_urgent
    }

    PNRedesignChip(
        text = stringResource(labelResId),
        selected = isSelected,
        onClick = onClick,
        modifier = modifier,
    )
}

// Icon helper
private fun getCategoryIcon(iconName: String): ImageVector {
    // Matching is exact and case-sensitive; any other name, such as "person", gets the same
    // MoreHoriz icon as the explicit "MoreHoriz" case.
    return when (iconName) {
        "Person" -> Icons.Default.Person
        "Lightbulb" -> Icons.Default.Lightbulb
        "MoreHoriz" -> Icons.Default.MoreHoriz
        "Build" -> Icons.Default.Build
        "Payment" -> Icons.Default.Payment
        else -> Icons.Default.MoreHoriz
    }
}

// Helper to get localized category name
@Composable
private fun getCategoryName(category: TicketCategory): String {
    // Only a default locale with language "ru" shows nameRu; every other language, for example
    // "de", shows nameEn.
    return if (Locale.getDefault().language == "ru") category.nameRu else category.nameEn
}

// Shows a shortened user ID; tapping copies the full ID to the clipboard.
@Composable
private fun UserIdHint(userId: String) {
    val clipboard = LocalClipboardManager.current
    // Local to this composable; while true, the copied confirmation replaces the copy icon.
    var copied by remember { mutableStateOf(false) }

    // Keyed on copied, so setting it to true restarts the effect, which waits 1500 ms and then
    // resets it; a tap while it is already true leaves the key unchanged, so the timer is not
    // restarted.
    LaunchedEffect(copied) {
        if (copied) {
            delay(1500)
            copied = false
        }
    }

    val scheme = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Copies the full id, not the shortened form shown in the label.
                clipboard.setText(AnnotatedString(userId))
                copied = true
            }
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // take(8) keeps the first eight characters and the ellipsis is always appended, so "abc"
        // shows as "abc…" and a 36-character id shows its first eight characters followed by "…".
        Text(
            text = stringResource(R.string.support_your_id) + "  " + userId.take(8) + "…",
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
        // For about 1.5 seconds after a tap, the copied message replaces the copy icon in the same
        // spot at the end of the row.
        if (copied) {
            Text(
                text = stringResource(R.string.support_id_copied),
                style = PNRedesignTypography.hint,
                color = scheme.primaryCyan,
            )
        } else {
            Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.ContentCopy,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = PNSemanticTheme.colors.textSecondary,
            )
        }
    }
}

/**
 * Wraps the content in MaterialTheme and renders the default NewTicketState with a no-op intent
 * handler.
 */
@Preview(name = "New Ticket", showBackground = true, backgroundColor = 0xFF0A0A0A)
@Composable
private fun NewTicketScreenPreview() {
    MaterialTheme {
        // selfUserId is left at its null default, so the id hint row is not shown.
        NewTicketContent(state = NewTicketState(), onIntent = {})
    }
}

@Preview(name = "New Ticket — Filled", showBackground = true, backgroundColor = 0xFF0A0A0A)
@Composable
private fun NewTicketScreenFilledPreview() {
    MaterialTheme {
        // Subject, description and selectedCategory are all non-blank here, so the submit button
        // renders enabled, and HIGH is the selected priority chip.
        NewTicketContent(
            state = NewTicketState(
                selectedCategory = "general",
                subject = "Cannot connect wallet",
                description = "I'm having trouble connecting my Bitcoin wallet to the app. The connection times out after 30 seconds.",
                priority = TicketPriority.HIGH,
            ),
            onIntent = {},
        )
    }
}
