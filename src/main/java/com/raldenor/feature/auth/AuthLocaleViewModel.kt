package com.raldenor.feature.auth

import androidx.lifecycle.ViewModel
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.common.locale.LocaleManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Applies the language picked from the quick controls of the auth and onboarding screens.
 */
@HiltViewModel
class AuthLocaleViewModel @Inject constructor(
    private val localeManager: LocaleManager,
) : ViewModel() {

    fun setLocale(locale: AppLocale) {
        localeManager.setLocale(locale)
    }
}
