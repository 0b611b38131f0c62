package com.raldenor.feature.auth.login

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.Dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme

/**
 * Lays out the login form inside the screen's BoxWithConstraints through [LoginScreenBoxContent].
 */
@Composable
internal fun BoxWithConstraintsScope.LoginScreenContent(
    colors: PNRedesignColorScheme,
    strokes: PNRedesignStrokeScheme,
    view: View,
    haptic: HapticFeedback,
    viewModel: LoginViewModel,
    state: LoginState,
    onNavigateToForgotPassword: () -> Unit,
    usableOAuthProviders: List<String>,
    context: Context,
) {
    val stateDelegate = rememberUpdatedState(state)
    val content = remember(colors, strokes, view, haptic, viewModel, onNavigateToForgotPassword, usableOAuthProviders, context) {
        LoginScreenBoxContent(
            colors = colors,
            strokes = strokes,
            view = view,
            hapticFeedback = haptic,
            viewModel = viewModel,
            stateDelegate = stateDelegate,
            onNavigateToForgotPassword = onNavigateToForgotPassword,
            oauthProviders = usableOAuthProviders,
            context = context,
        )
    }
    with(content) { Content() }
}

/**
 * Credential fields and OAuth buttons of the login block, drawn by [LoginScreenColumnContent].
 */
@Composable
internal fun ColumnScope.LoginScreenFields(
    viewModel: LoginViewModel,
    interComponentGap: Dp,
    forgotPasswordTopGap: Dp,
    primaryButtonTopGap: Dp,
    view: View,
    hapticFeedback: HapticFeedback,
    primaryButtonSize: PNRedesignButtonSize,
    dividerTopGap: Dp,
    oauthTopGap: Dp,
    oauthVerticalGap: Dp,
    stateDelegate: State<LoginState>,
    colors: PNRedesignColorScheme,
    onNavigateToForgotPassword: () -> Unit,
    oauthProviders: List<String>,
    context: Context,
) {
    val content = LoginScreenColumnContent(
        viewModel = viewModel,
        fieldGap = interComponentGap,
        forgotTopGap = forgotPasswordTopGap,
        signInTopGap = primaryButtonTopGap,
        view = view,
        hapticFeedback = hapticFeedback,
        primaryButtonSize = primaryButtonSize,
        dividerTopGap = dividerTopGap,
        oauthTopGap = oauthTopGap,
        socialButtonGap = oauthVerticalGap,
        state = stateDelegate,
        colors = colors,
        onNavigateToForgotPassword = onNavigateToForgotPassword,
        oauthProviders = oauthProviders,
        context = context,
    )
    with(content) { invoke() }
}
