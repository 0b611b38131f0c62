/*
 * Holds every argument from one LoginScreen call, so that the screen can be run again when its
 * scope is invalidated. Only the composer passed to invoke is new.
 */
package com.raldenor.feature.auth.login;

import androidx.compose.runtime.Composer;

import com.raldenor.core.data.datastore.ThemeMode;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Recompose entry for LoginScreen: re-invokes it with the captured arguments.
public final class LoginScreenRestartLambda implements Function2 {
    public final Function0 onLoginSuccess;
    public final Function0 onNavigateToRegister;
    public final Function0 onNavigateToForgotPassword;
    public final Function1 onNavigateTo2FA;
    public final ThemeMode themeMode;
    public final Function1 onThemeModeSelect;
    public final Function1 onLocaleSelected;
    public final LoginViewModel viewModel;
    /**
     * The change flags of the first call; invoke sets bit 0 on them when it calls the screen
     * again.
     */
    public final int changed;
    /**
     * Passed back unchanged, so the new call fills in defaults for the same parameters as the
     * first call.
     */
    public final int defaultMask;

    public LoginScreenRestartLambda(Function0 onLoginSuccess, Function0 onNavigateToRegister, Function0 onNavigateToForgotPassword,
            Function1 onNavigateTo2FA, ThemeMode themeMode, Function1 onThemeModeSelect, Function1 onLocaleSelected,
            LoginViewModel viewModel, int changed, int defaultMask) {
        this.onLoginSuccess = onLoginSuccess;
        this.onNavigateToRegister = onNavigateToRegister;
        this.onNavigateToForgotPassword = onNavigateToForgotPassword;
        this.onNavigateTo2FA = onNavigateTo2FA;
        this.themeMode = themeMode;
        this.onThemeModeSelect = onThemeModeSelect;
        this.onLocaleSelected = onLocaleSelected;
        this.viewModel = viewModel;
        this.changed = changed;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedFlags) {
        // Setting bit 0 forces the restarted call to run instead of skipping; for example, changed
        // 0b0110 becomes 0b0111.
        LoginScreenKt.LoginScreen(onLoginSuccess, onNavigateToRegister, onNavigateToForgotPassword, onNavigateTo2FA, themeMode,
                onThemeModeSelect, onLocaleSelected, viewModel, (Composer) composer, changed | 1, defaultMask);
        return kotlin.Unit.INSTANCE;
    }
}
