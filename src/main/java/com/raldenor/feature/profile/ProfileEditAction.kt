/*
 * Shows an edit icon button in a Row; a tap plays click haptics, then calls the edit-profile
 * navigation callback.
 */
package com.raldenor.feature.profile

import android.view.View
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.raldenor.core.designsystem.haptic.HapticUtils

/** 프로필 편집 액션 버튼. */
class ProfileEditAction(
    private val view: View,
    private val hapticFeedback: HapticFeedback,
    private val onNavigateToEditProfile: () -> Unit,
) {
    /**
     * As a RowScope extension operator, the instance is called like a function only inside a
     * Row-scoped content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        IconButton(onClick = { HapticUtils.performClick(view, hapticFeedback); onNavigateToEditProfile() }) {
            Icon(Icons.Default.Edit, contentDescription = null)
        }
    }
}
