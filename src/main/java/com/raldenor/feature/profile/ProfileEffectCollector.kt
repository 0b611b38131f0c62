/*
 * Turns each one-shot profile effect into a UI action: short toasts built from string resources or
 * a supplied message, launching the image-only photo picker, haptics plus a wallet navigation
 * callback, or wallet messages through SnackbarHostState helpers. Acting as a FlowCollector, it
 * handles every emitted effect through one exhaustive when. Wallet message work is launched in the
 * supplied scope, so emit returns without waiting for it. Several effects have empty branches and
 * cause no action here.
 */
package com.raldenor.feature.profile

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.raldenor.core.designsystem.haptic.HapticUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 프로필 UI 효과 수집기 — 토스트, 이미지 선택, 내비게이션, 스낵바 처리.
 */
class ProfileEffectCollector(
    private val context: Context,
    private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val view: View,
    private val hapticFeedback: HapticFeedback,
    private val onNavigateToWalletDetails: () -> Unit,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<ProfileEffect> {
    /**
     * Runs on the collecting coroutine; toast and picker branches act right away, while wallet
     * message branches start a new coroutine and return at once.
     */
    override suspend fun emit(effect: ProfileEffect) {
        when (effect) {
            is ProfileEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()

            is ProfileEffect.DailyRewardClaimed -> { }

            is ProfileEffect.SessionRevoked -> Toast.makeText(context, context.getString(com.raldenor.core.common.R.string.profile_session_revoked), Toast.LENGTH_SHORT).show()

            is ProfileEffect.ProfileUpdated -> Toast.makeText(context, context.getString(com.raldenor.core.common.R.string.profile_updated), Toast.LENGTH_SHORT).show()

            is ProfileEffect.PasswordChanged -> Toast.makeText(context, context.getString(com.raldenor.core.common.R.string.password_changed), Toast.LENGTH_SHORT).show()

            is ProfileEffect.PasswordSet -> { }

            is ProfileEffect.AvatarUploaded -> { }

            is ProfileEffect.OpenImagePicker -> {
                // ImageOnly restricts the picker to images; the chosen Uri, or null on cancel,
                // goes to the result callback the launcher was registered with.
                imagePickerLauncher.launch(
                    PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.ImageOnly
                    )
                )
            }

            is ProfileEffect.NavigateToWalletDetails -> {
                // Click haptics play before the navigation callback, the same order as the edit
                // button.
                HapticUtils.performClick(view, hapticFeedback)
                onNavigateToWalletDetails()
            }

            is ProfileEffect.WalletAddressSaved -> scope.launch {
                // context::getString is passed as a resolver so the helper can look up its text
                // resources itself.
                snackbarHostState.walletAddressSavedMessage(context::getString)
            }

            is ProfileEffect.WalletDisconnected -> scope.launch {
                snackbarHostState.walletDisconnectedMessage(context::getString)
            }

            is ProfileEffect.RequestClipboardPaste -> { }

            is ProfileEffect.EmailVerified -> Toast.makeText(context, context.getString(R.string.profile_verification_email_verified), Toast.LENGTH_SHORT).show()

            is ProfileEffect.PhoneVerified -> Toast.makeText(context, context.getString(R.string.profile_verification_phone_verified), Toast.LENGTH_SHORT).show()
        }
    }
}
