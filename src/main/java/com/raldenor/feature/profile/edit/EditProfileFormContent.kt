/*
 * Renders the profile edit form as three vertically spaced text fields for username, display name
 * and bio. Each field's text comes from state.value, and each edit is sent as an intent to the
 * view model, so typed text appears only once the state changes.
 */
package com.raldenor.feature.profile.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.PNTextField
import com.raldenor.feature.profile.R

internal class EditProfileFormContent(
    private val viewModel: EditProfileViewModel,
    private val state: State<EditProfileState>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PNTextField(
                value = state.value.username,
                onValueChange = remember(viewModel) { { viewModel.onIntent(EditProfileIntent.UpdateUsername(it)) } },
                label = stringResource(R.string.profile_username_label),
                modifier = Modifier.fillMaxWidth(),
                isError = state.value.usernameError != null,
                supportingText = state.value.usernameError,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                placeholder = stringResource(R.string.profile_username_placeholder),
            )

            PNTextField(
                value = state.value.displayName,
                onValueChange = remember(viewModel) { { viewModel.onIntent(EditProfileIntent.UpdateDisplayName(it)) } },
                label = stringResource(R.string.profile_display_name_label),
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Next,
                placeholder = stringResource(R.string.profile_display_name_placeholder),
            )

            PNTextField(
                value = state.value.bio,
                onValueChange = remember(viewModel) { { viewModel.onIntent(EditProfileIntent.UpdateBio(it)) } },
                label = stringResource(R.string.profile_bio_label, state.value.bio.length),
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Default,
                placeholder = stringResource(R.string.profile_bio_placeholder),
                singleLine = false,
                minLines = 5,
            )
        }
    }
}
