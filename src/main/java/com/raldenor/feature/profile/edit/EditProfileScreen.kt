/*
 * Builds the edit-profile screen in Compose, driven by an EditProfileViewModel that exposes a
 * state flow and a one-shot effects flow. State is read with lifecycle awareness and picks between
 * a full-screen loading indicator and a scrollable form of blocks: an optional error, the avatar,
 * basic info, social links and a save button. User actions go back to the view model as
 * EditProfileIntent values. Effects are handed to EditProfileEffectCollector together with the
 * context, the back callback and the photo-picker launcher, so the view model can trigger
 * navigation or picking without holding UI references.
 */
package com.raldenor.feature.profile.edit

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R

@Composable
fun EditProfileScreen(
    onNavigateBack: () -> Unit,
    viewModel: EditProfileViewModel = hiltViewModel(),
) {
    // State is collected only while the lifecycle is at least STARTED, so the screen stops
    // observing updates while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The system photo picker returns null when the user cancels, so an upload intent is sent only
    // for an actual selection.
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        if (uri != null) {
            viewModel.onIntent(EditProfileIntent.UploadAvatar(uri))
        }
    }

    // System back calls onNavigateBack directly and is not routed through the view model as an
    // intent.
    BackHandler(onBack = onNavigateBack)

    // Keyed on Unit, the effect starts once when the screen enters composition and is cancelled
    // when it leaves, so effects are collected by a single collector built from the first
    // composition's context and launcher.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(
            EditProfileEffectCollector(
                context = context,
                onNavigateBack = onNavigateBack,
                imagePickerLauncher = imagePickerLauncher,
            )
        )
    }

    PNRedesignScaffold { padding ->
        if (state.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                PNRedesignLoadingIndicator()
            }
        } else {
            // Scaffold padding is applied before verticalScroll, so it stays fixed, while the
            // horizontal and vertical padding added after it scroll with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The error block appears only when state.error is non-null, and it sits above the
                // avatar.
                state.error?.let { errorMessage ->
                    PNRedesignBlock {
                        EditProfileErrorContent(
                            errorMessage = errorMessage,
                            viewModel = viewModel,
                        )
                    }
                }

                PNRedesignBlock {
                    EditProfileAvatarContent(
                        viewModel = viewModel,
                        state = state,
                    )
                }

                SectionHeader(
                    title = stringResource(R.string.profile_basic_info),
                    icon = Icons.Default.Person,
                )

                PNRedesignBlock {
                    EditProfileBasicInfoContent(
                        viewModel = viewModel,
                        state = state,
                    )
                }

                SectionHeader(
                    title = stringResource(R.string.profile_social_section),
                    icon = Icons.Default.Share,
                )

                PNRedesignBlock {
                    EditProfileSocialContent(
                        viewModel = viewModel,
                        state = state,
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // The button label switches to the saving text while a save is in progress.
                val saveButtonText = if (state.isSaving) {
                    stringResource(R.string.profile_saving)
                } else {
                    stringResource(R.string.profile_save_changes)
                }

                PNRedesignButton(
                    text = saveButtonText,
                    onClick = remember(viewModel) { { viewModel.onIntent(EditProfileIntent.SaveProfile) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.hasChanges && state.isValid && !state.isSaving,
                )

                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Draws a section title with a 20dp accent-tinted icon to its left, with the two vertically
 * centred and 8dp apart.
 */
@Composable
private fun SectionHeader(
    title: String,
    icon: ImageVector,
) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "Edit profile",
            modifier = Modifier.size(20.dp),
            tint = PNSemanticTheme.colors.accent,
        )
        Text(
            text = title,
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textPrimary,
        )
    }
}
