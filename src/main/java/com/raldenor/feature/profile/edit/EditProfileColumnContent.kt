/*
 * Renders the avatar header of a profile-editing screen: the current avatar with a round camera
 * badge, and a caption under it. Display values and the upload flag are read from the shared
 * EditProfileState, and a tap on the avatar sends a PickAvatar intent to the view model. While an
 * avatar upload is in progress, the tap is turned off and the badge shows a small loading
 * indicator in place of the camera icon.
 */
package com.raldenor.feature.profile.edit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R

/**
 * Holds no state of its own. It only reads the supplied State, and user actions leave through
 * viewModel.onIntent.
 */
internal class EditProfileColumnContent(
    private val viewModel: EditProfileViewModel,
    private val state: State<EditProfileState>,
) {
    /**
     * Declared on ColumnScope, so it can only be called inside a Column's content. Because it
     * reads state.value during composition, it recomposes whenever the view model publishes a new
     * EditProfileState.
     */
    @Composable
    fun ColumnScope.Content() {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Only this Box is clickable, and it is sized by the 100dp avatar. The caption
                    // below does not respond to taps.
                    Box(
                        modifier = Modifier.clickable(
                            enabled = !state.value.isUploadingAvatar,
                            onClick = { viewModel.onIntent(EditProfileIntent.PickAvatar) },
                        ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // If displayName is empty or whitespace-only, for example "  ", ifBlank
                        // hands PNAvatar the username instead.
                        PNAvatar(
                            avatarUrl = state.value.avatarUrl,
                            displayName = state.value.displayName.ifBlank { state.value.username },
                            level = state.value.level,
                            size = 100.dp,
                            showLevelBadge = false,
                        )
                        // Camera overlay badge
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .offset(x = 4.dp, y = 4.dp)
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(PNSemanticTheme.colors.accent),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Uses the same isUploadingAvatar flag that disables the click, so the
                            // spinner appears exactly while tapping is off.
                            if (state.value.isUploadingAvatar) {
                                PNRedesignLoadingIndicator(
                                    size = PNRedesignLoadingSize.Sm,
                                )
                            } else {
                                Icon(
                                    imageVector = Icons.Filled.CameraAlt,
                                    contentDescription = stringResource(R.string.profile_change_avatar),
                                    modifier = Modifier.size(16.dp),
                                    tint = Color.White,
                                )
                            }
                        }
                    }
                    // Shows the same string resource that serves as the camera icon's content
                    // description.
                    Text(
                        text = stringResource(R.string.profile_change_avatar),
                        color = PNSemanticTheme.colors.accent,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
    }
}
