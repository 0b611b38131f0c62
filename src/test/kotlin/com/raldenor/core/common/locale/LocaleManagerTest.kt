package com.raldenor.core.common.locale

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class LocaleManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun wrapsContextWithPersistedLocaleAndKeepsSystemSentinel() {
        val manager = LocaleManager(context)
        manager.setLocale(manager.findLocaleByCode("de")!!)
        val wrapped = LocaleManager.wrapContextWithLocale(context)
        assertEquals("de", wrapped.resources.configuration.locales[0].language)
        assertEquals("Raldenor", wrapped.getString(R.string.app_name))

        manager.clearLocale()
        assertNull(manager.getSelectedLocale())
        assertEquals(context, LocaleManager.wrapContextWithLocale(context))
    }
}
