/*
 * Renders the social-handle inputs of the profile edit form as a vertical stack of text fields.
 * Each field shows one username from the current EditProfileState and reports every edit back to
 * the view model as a typed intent. Data flows one way: the state supplies each field's value, and
 * each keystroke sends the new text through onIntent, so a field only changes once the view model
 * publishes an updated state.
 */
package com.raldenor.feature.profile.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.PNTextField
import com.raldenor.feature.profile.R

/**
 * Being an extension on ColumnScope, this can only be called from inside another Column's content.
 * It reads uiState.value during composition, so each new state recomposes all six fields.
 */
@Composable
internal fun ColumnScope.EditProfileColumn(
    model: EditProfileViewModel,
    uiState: State<EditProfileState>
) {
    // The 12 dp spacedBy puts a gap between fields but none before the first or after the last.
    // The outer 16 dp padding surrounds the whole stack.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // Prefix shown before handle-based social usernames
        val socialPrefix: @Composable () -> Unit = { Text(text = "@") }
        // The lambda forwards the raw text unchanged, so any trimming or validation of the
        // Telegram username has to happen wherever UpdateTelegram is handled.
        PNTextField(
            value = uiState.value.telegramUsername,
            onValueChange = { model.onIntent(EditProfileIntent.UpdateTelegram(it)) },
            label = stringResource(R.string.profile_telegram_label),
            placeholder = stringResource(R.string.profile_social_placeholder),
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            modifier = Modifier.fillMaxWidth(),
            prefix = socialPrefix
        )
        // The Twitter field follows the same pattern with its own state field and intent, and
        // reuses the shared social placeholder and the @ prefix.
        PNTextField(
            value = uiState.value.twitterUsername,
            onValueChange = { model.onIntent(EditProfileIntent.UpdateTwitter(it)) },
            label = stringResource(R.string.profile_twitter_label),
            placeholder = stringResource(R.string.profile_social_placeholder),
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            modifier = Modifier.fillMaxWidth(),
            prefix = socialPrefix
        )
        PNTextField(
            value = uiState.value.snapchatUsername,
            onValueChange = { model.onIntent(EditProfileIntent.UpdateSnapchat(it)) },
            label = stringResource(R.string.profile_snapchat_label),
            placeholder = stringResource(R.string.profile_social_placeholder),
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            modifier = Modifier.fillMaxWidth(),
            prefix = socialPrefix
        )
        // The Discord field takes its placeholder from its own string resource instead of the
        // shared social one, while still showing the @ prefix.
        PNTextField(
            value = uiState.value.discordUsername,
            onValueChange = { model.onIntent(EditProfileIntent.UpdateDiscord(it)) },
            label = stringResource(R.string.profile_discord_label),
            placeholder = stringResource(R.string.profile_discord_placeholder),
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            modifier = Modifier.fillMaxWidth(),
            prefix = socialPrefix
        )
        // The Instagram field reads instagramUsername and dispatches UpdateInstagram with the
        // shared placeholder and prefix.
        PNTextField(
            value = uiState.value.instagramUsername,
            onValueChange = { model.onIntent(EditProfileIntent.UpdateInstagram(it)) },
            label = stringResource(R.string.profile_instagram_label),
            placeholder = stringResource(R.string.profile_social_placeholder),
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            modifier = Modifier.fillMaxWidth(),
            prefix = socialPrefix
        )
        // The TikTok field passes no prefix argument, so no @ is rendered before its value, unlike
        // the other five fields.
        PNTextField(
            value = uiState.value.tiktokUsername,
            onValueChange = { model.onIntent(EditProfileIntent.UpdateTiktok(it)) },
            label = stringResource(R.string.profile_tiktok_label),
            placeholder = stringResource(R.string.profile_social_placeholder),
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
