package com.raldenor.feature.auth.login;

import androidx.compose.runtime.Composer;

import com.raldenor.core.data.datastore.ThemeMode;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Recompose entry for LoginScreen: re-invokes it with the captured arguments.
public final class LoginScreenKt$$ExternalSyntheticLambda7 implements Function2 {
    public final Function0 action1;
    public final Function0 action2;
    public final Function0 action3;
    public final Function1 callback1;
    public final ThemeMode themeMode;
    public final Function1 callback2;
    public final Function1 callback3;
    public final LoginViewModel viewModel;
    /**
     * Bitmasks from the original call, forwarded unchanged so each recompose skips and defaults
     * the same parameters.
     */
    public final int changed;
    public final int defaultMask;

    public LoginScreenKt$$ExternalSyntheticLambda7(Function0 action1, Function0 action2, Function0 action3,
            Function1 callback1, ThemeMode themeMode, Function1 callback2, Function1 callback3,
            LoginViewModel viewModel, int changed, int defaultMask) {
        this.action1 = action1;
        this.action2 = action2;
        this.action3 = action3;
        this.callback1 = callback1;
        this.themeMode = themeMode;
        this.callback2 = callback2;
        this.callback3 = callback3;
        this.viewModel = viewModel;
        this.changed = changed;
        this.defaultMask = defaultMask;
    }

    /**
     * Compose passes the composer and flags as Object; they are cast back to Composer and Integer,
     * and any other type throws ClassCastException.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedFlags) {
        LoginScreenKt.LoginScreen(action1, action2, action3, callback1, themeMode,
                callback2, callback3, viewModel, (Composer) composer, changed | 1, defaultMask);
        return kotlin.Unit.INSTANCE;
    }
}
