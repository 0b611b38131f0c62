package com.raldenor.feature.profile.edit

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.flow.FlowCollector

/** User actions on the edit-profile screen. */
sealed interface EditProfileIntent {
    data object LoadProfile : EditProfileIntent
    data class UpdateUsername(val value: String) : EditProfileIntent
    data class UpdateDisplayName(val value: String) : EditProfileIntent
    data class UpdateBio(val value: String) : EditProfileIntent
    data class UpdateTelegram(val value: String) : EditProfileIntent
    data class UpdateTwitter(val value: String) : EditProfileIntent
    data class UpdateSnapchat(val value: String) : EditProfileIntent
    data class UpdateDiscord(val value: String) : EditProfileIntent
    data class UpdateInstagram(val value: String) : EditProfileIntent
    data class UpdateTiktok(val value: String) : EditProfileIntent
    data object SaveProfile : EditProfileIntent
    data object DismissError : EditProfileIntent
    data object PickAvatar : EditProfileIntent
    data class UploadAvatar(val uri: Uri) : EditProfileIntent
}

/** One-shot events of the edit-profile screen. */
sealed interface EditProfileEffect {
    data class ShowSuccess(val message: String) : EditProfileEffect
    data class ShowError(val message: String) : EditProfileEffect
    data object ProfileSaved : EditProfileEffect
    data object NavigateBack : EditProfileEffect
    data object OpenImagePicker : EditProfileEffect
}

/** Shows messages as toasts, opens the photo picker and leaves the screen after a save. */
internal class EditProfileEffectCollector(
    private val context: Context,
    private val onNavigateBack: () -> Unit,
    private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : FlowCollector<EditProfileEffect> {
    override suspend fun emit(value: EditProfileEffect) {
        when (value) {
            is EditProfileEffect.ShowSuccess -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            is EditProfileEffect.ShowError -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            EditProfileEffect.ProfileSaved -> Unit
            EditProfileEffect.NavigateBack -> onNavigateBack()
            EditProfileEffect.OpenImagePicker -> imagePickerLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        }
    }
}

/** The current error with a dismiss action. */
@Composable
internal fun ColumnScope.EditProfileErrorContent(errorMessage: String, viewModel: EditProfileViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = errorMessage,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.error,
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = { viewModel.onIntent(EditProfileIntent.DismissError) }) {
            Text(stringResource(android.R.string.ok))
        }
    }
}

/** Avatar with the change-photo action. */
@Composable
internal fun ColumnScope.EditProfileAvatarContent(viewModel: EditProfileViewModel, state: EditProfileState) {
    val stateDelegate = rememberUpdatedState(state)
    val content = remember(viewModel) { EditProfileColumnContent(viewModel, stateDelegate) }
    with(content) { Content() }
}

/** Username, display name and bio fields. */
@Composable
internal fun ColumnScope.EditProfileBasicInfoContent(viewModel: EditProfileViewModel, state: EditProfileState) {
    val stateDelegate = rememberUpdatedState(state)
    val content = remember(viewModel) { EditProfileFormContent(viewModel, stateDelegate) }
    Column(modifier = Modifier.padding(12.dp)) {
        with(content) { Content() }
    }
}

/** Social account usernames. */
@Composable
internal fun ColumnScope.EditProfileSocialContent(viewModel: EditProfileViewModel, state: EditProfileState) {
    val stateDelegate = rememberUpdatedState(state)
    Column(modifier = Modifier.padding(12.dp)) {
        EditProfileColumn(model = viewModel, uiState = stateDelegate)
    }
}
