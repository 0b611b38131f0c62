/*
 * Renders the admin form for composing a new in-app message: a scrollable column of text fields,
 * chip rows and a switch, ending in cancel and create buttons. The form keeps no state of its own.
 * Every control reads its value from the AdminState held by the class. Every edit goes out through
 * a callback, mostly onFieldChange keyed by a CreateMessageField, so an edit shows only once the
 * caller supplies an updated state. Some inputs appear only for certain target or trigger values,
 * and the create button is turned off while the state reports a create in progress.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.CreateMessageField
import com.raldenor.feature.admin.R

/**
 * Holds the theme colors, the form state and the event callbacks so that Content can be called
 * without parameters. Content reads every value from the state field, so the form always shows the
 * AdminState this instance was built with.
 */
private class CreateMessageDialogContent(
    private val colors: PNRedesignColorScheme,
    private val state: AdminState,
    private val onFieldChange: (CreateMessageField, String) -> Unit,
    private val onSegmentSelect: (String?) -> Unit,
    private val onDismissibleChange: (Boolean) -> Unit,
    private val onDismiss: () -> Unit,
    private val onCreate: () -> Unit,
) {
    /**
     * Declared as an extension on ColumnScope, so it can only be called from inside a Column-style
     * content lambda, such as the body of a dialog.
     */
    @Composable
    fun ColumnScope.Content() {
        // The padding comes before verticalScroll, so the 24dp inset stays fixed while the fields
        // scroll inside it. rememberScrollState keeps the scroll position across recompositions,
        // and spacedBy puts 16dp between every child below.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.admin_messages_create_title),
                color = colors.primaryCyan,
                style = PNRedesignTypography.blockName,
            )

            // The title is limited to one line. The body field below omits singleLine, so it
            // accepts line breaks.
            PNRedesignTextField(
                value = state.createMessageTitle,
                onValueChange = { onFieldChange(CreateMessageField.TITLE, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_field_title),
                singleLine = true,
            )

            // Body edits are sent with the BODY key, and the text shown always comes back from
            // state.createMessageBody.
            PNRedesignTextField(
                value = state.createMessageBody,
                onValueChange = { onFieldChange(CreateMessageField.BODY, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_field_body),
            )

            // 消息类型选择
            Text(
                text = stringResource(R.string.admin_messages_type_label),
                style = PNRedesignTypography.hint,
            )
            // Each chip in this row stands for one message type, and at most one is highlighted at
            // a time.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each string is both the chip label and the value written to state, so renaming
                // one changes what gets stored. A chip is selected only when it equals
                // state.createMessageType. For example, "modal" highlights the first chip, and
                // tapping "banner" sends (MESSAGE_TYPE, "banner"). A stored value that is not in
                // this list leaves no chip selected.
                listOf("modal", "banner", "fullscreen", "bottom_sheet").forEach { type ->
                    PNRedesignChip(
                        text = type,
                        selected = state.createMessageType == type,
                        onClick = { onFieldChange(CreateMessageField.MESSAGE_TYPE, type) },
                    )
                }
            }

            // 目标类型选择
            Text(
                text = stringResource(R.string.admin_messages_target_label),
                style = PNRedesignTypography.hint,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // These literals must match the "segment" and "users" checks below. If they
                // differ, picking a chip would never reveal its extra input.
                listOf("all", "segment", "users").forEach { type ->
                    PNRedesignChip(
                        text = type,
                        selected = state.createTargetType == type,
                        onClick = { onFieldChange(CreateMessageField.TARGET_TYPE, type) },
                    )
                }
            }

            // Only the "segment" target shows the segment picker, and "all" shows no extra input.
            // Hiding the picker here does not clear state.createTargetSegmentId.
            if (state.createTargetType == "segment") {
                // A segment choice goes through onSegmentSelect with a nullable id rather than
                // through onFieldChange.
                SegmentSelector(
                    segments = state.segments,
                    selectedSegmentId = state.createTargetSegmentId,
                    onSegmentSelected = onSegmentSelect,
                )
            }

            // Only the "users" target shows the user-ID field.
            if (state.createTargetType == "users") {
                // The user IDs are entered and stored as one single-line string. Nothing here
                // splits or checks them.
                PNRedesignTextField(
                    value = state.createTargetUserIds,
                    onValueChange = { onFieldChange(CreateMessageField.TARGET_USER_IDS, it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_messages_user_ids_label),
                    singleLine = true,
                )
            }

            // 触发条件
            Text(
                text = stringResource(R.string.admin_messages_trigger_label),
                style = PNRedesignTypography.hint,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Same label-equals-value rule as the rows above. The "event" and "immediate"
                // triggers get no extra input in this form.
                listOf("app_open", "screen_view", "event", "immediate").forEach { trigger ->
                    PNRedesignChip(
                        text = trigger,
                        selected = state.createDisplayTrigger == trigger,
                        onClick = { onFieldChange(CreateMessageField.DISPLAY_TRIGGER, trigger) },
                    )
                }
            }

            // A "screen_view" trigger asks for the screen name, kept as raw text in
            // createTriggerScreen.
            if (state.createDisplayTrigger == "screen_view") {
                PNRedesignTextField(
                    value = state.createTriggerScreen,
                    onValueChange = { onFieldChange(CreateMessageField.TRIGGER_SCREEN, it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_messages_trigger_screen),
                    singleLine = true,
                )
            }

            // An "app_open" trigger asks for a delay in seconds. It is held as a String, and any
            // number parsing is left to whoever handles onFieldChange.
            if (state.createDisplayTrigger == "app_open") {
                PNRedesignTextField(
                    value = state.createTriggerDelaySeconds,
                    onValueChange = { onFieldChange(CreateMessageField.TRIGGER_DELAY_SECONDS, it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_messages_trigger_delay),
                    singleLine = true,
                )
            }

            // 图片 URL
            PNRedesignTextField(
                value = state.createImageUrl,
                onValueChange = { onFieldChange(CreateMessageField.IMAGE_URL, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_image_url),
                singleLine = true,
            )

            // 主要操作按钮
            PNRedesignTextField(
                value = state.createPrimaryButtonText,
                onValueChange = { onFieldChange(CreateMessageField.PRIMARY_BUTTON_TEXT, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_primary_btn_text),
                singleLine = true,
            )
            // The primary button's action is free text, sent unchanged with the
            // PRIMARY_BUTTON_ACTION key.
            PNRedesignTextField(
                value = state.createPrimaryButtonAction,
                onValueChange = { onFieldChange(CreateMessageField.PRIMARY_BUTTON_ACTION, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_primary_btn_action),
                singleLine = true,
            )

            // 次要操作按钮
            PNRedesignTextField(
                value = state.createSecondaryButtonText,
                onValueChange = { onFieldChange(CreateMessageField.SECONDARY_BUTTON_TEXT, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_secondary_btn_text),
                singleLine = true,
            )
            // The secondary button's action is free text, like the primary action, and is stored
            // under its own key.
            PNRedesignTextField(
                value = state.createSecondaryButtonAction,
                onValueChange = { onFieldChange(CreateMessageField.SECONDARY_BUTTON_ACTION, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_secondary_btn_action),
                singleLine = true,
            )

            // 可关闭开关
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Label for the switch beside it. The 8dp row spacing separates the two, and the
                // row centres them vertically.
                Text(
                    text = stringResource(R.string.admin_messages_dismissible),
                    style = PNRedesignTypography.infoNote,
                )
                // The switch is driven by state. Toggling it only calls onDismissibleChange, so it
                // moves only after createIsDismissible changes in a new state. When on, its track
                // uses the theme's primary cyan.
                Switch(
                    checked = state.createIsDismissible,
                    onCheckedChange = onDismissibleChange,
                    colors = SwitchDefaults.colors(
                        checkedTrackColor = colors.primaryCyan,
                    ),
                )
            }

            // 开始/结束时间
            PNRedesignTextField(
                value = state.createStartAt,
                onValueChange = { onFieldChange(CreateMessageField.START_AT, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_start_at),
                singleLine = true,
            )
            // The end time is typed as text, like the start time. The form does no date parsing
            // and no start/end ordering check.
            PNRedesignTextField(
                value = state.createEndAt,
                onValueChange = { onFieldChange(CreateMessageField.END_AT, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_end_at),
                singleLine = true,
            )
            // The impression cap is kept as text, so an empty or non-numeric entry reaches state
            // as typed.
            PNRedesignTextField(
                value = state.createMaxImpressionsPerUser,
                onValueChange = { onFieldChange(CreateMessageField.MAX_IMPRESSIONS, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_max_impressions),
                singleLine = true,
            )
            // The priority is also raw text. Any conversion or range check happens outside this
            // form.
            PNRedesignTextField(
                value = state.createPriority,
                onValueChange = { onFieldChange(CreateMessageField.PRIORITY, it) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messages_priority),
                singleLine = true,
            )

            // 操作按钮行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel calls onDismiss directly and has no enabled flag, so it stays usable
                // while a create is loading.
                PNRedesignButton(
                    text = stringResource(R.string.admin_common_cancel),
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                    onClick = onDismiss,
                )
                // The weighted spacer takes all leftover width in the row, pushing cancel to the
                // left edge and create to the right.
                Spacer(modifier = Modifier.weight(1f))
                // While createMessageLoading is true, the button shows the "creating" text, gets
                // enabled = false and shows a loading indicator, which keeps repeated taps from
                // calling onCreate during the request. Once the flag is false, it shows the normal
                // create label again.
                PNRedesignButton(
                    text = if (state.createMessageLoading) stringResource(R.string.admin_messages_creating)
                    else stringResource(R.string.admin_common_create),
                    modifier = Modifier.width(ActionButtonWidth),
                    enabled = !state.createMessageLoading,
                    isLoading = state.createMessageLoading,
                    onClick = onCreate,
                )
            }
        }
    }
}
