package com.raldenor.app

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.raldenor.core.common.locale.LocaleManager

/**
 * Base Activity that wraps its context with the user's preferred Locale.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Wrapping here, before onCreate, makes resource lookups through this activity use the
     * preferred locale.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.wrapContextWithLocale(base))
    }
}
