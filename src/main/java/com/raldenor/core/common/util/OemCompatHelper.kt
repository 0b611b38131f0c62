/*
 * Picks a manufacturer-specific guide for keeping the app running in the background, pairing a
 * display name, title and settings path with an intent for the matching vendor screen. getOemGuide
 * and isAggressiveOem both read Build.MANUFACTURER lowercased and use the same nine brand keys, so
 * isAggressiveOem is true exactly when getOemGuide returns a non-generic guide. Each private
 * builder makes a fresh intent and passes it through safeIntent, and unknown brands fall back to
 * BatteryOptimizationHelper's settings list intent.
 */
package com.raldenor.core.common.util

import android.content.ComponentName
import android.content.Intent
import android.os.Build

object OemCompatHelper {

    // ── Data class ──────────────────────────────────────────────────────────

    data class OemGuide(
        val manufacturer: String,
        val title: String,
        val steps: String,
        val intent: Intent?
    )

    // ── Public API ──────────────────────────────────────────────────────────

    fun getOemGuide(): OemGuide {
        /**
         * Lowercasing makes the match case-insensitive, so "Redmi" becomes "redmi" and gets the
         * Xiaomi guide; a null manufacturer matches no branch and yields the generic guide.
         */
        val manufacturer = (Build.MANUFACTURER ?: "").lowercase()
        /**
         * Brands that share a vendor screen map to one guide, and OnePlus keeps its own text but
         * reuses the OPPO component intent.
         */
        return when (manufacturer) {
            "samsung" -> OemGuide(
                manufacturer = "Samsung",
                title = "Samsung Battery Settings",
                steps = "Settings → Apps → RaldeNor → Battery → Unrestricted",
                intent = samsungBatteryIntent()
            )
            "xiaomi", "redmi" -> OemGuide(
                manufacturer = "Xiaomi",
                title = "Xiaomi Autostart",
                steps = "Settings → Manage Apps → RaldeNor → Autostart → ON",
                intent = xiaomiAutostartIntent()
            )
            "huawei", "honor" -> OemGuide(
                manufacturer = "Huawei",
                title = "Huawei Protected Apps",
                steps = "Settings → Battery → App Launch → RaldeNor → Manage Manually → Enable all",
                intent = huaweiBatteryIntent()
            )
            "oppo", "realme" -> OemGuide(
                manufacturer = "OPPO",
                title = "OPPO Autostart",
                steps = "Settings → App Management → Startup Manager → RaldeNor → ON",
                intent = oppoAutostartIntent()
            )
            "oneplus" -> OemGuide(
                manufacturer = "OnePlus",
                title = "OnePlus Battery Settings",
                steps = "Settings → Apps → RaldeNor → Battery → Don't optimize",
                intent = oppoAutostartIntent() // OnePlus similar to OPPO
            )
            "vivo" -> OemGuide(
                manufacturer = "Vivo",
                title = "Vivo Autostart",
                steps = "Settings → More Settings → Applications → Autostart → RaldeNor → ON",
                intent = vivoAutostartIntent()
            )
            else -> OemGuide(
                manufacturer = "Generic",
                title = "Battery Optimization",
                steps = "Settings → Apps → RaldeNor → Battery → Unrestricted",
                intent = BatteryOptimizationHelper.buildBatterySettingsIntent()
            )
        }
    }

    fun isAggressiveOem(): Boolean {
        // Keep this list in step with the branch keys of getOemGuide, or a brand could get a
        // specific guide while being reported as not aggressive, or the reverse.
        val aggressiveOems = listOf(
            "samsung", "xiaomi", "redmi", "huawei", "honor",
            "oppo", "realme", "oneplus", "vivo"
        )
        return aggressiveOems.contains((Build.MANUFACTURER ?: "").lowercase())
    }

    // ── Private Intent builders ─────────────────────────────────────────────

    private fun samsungBatteryIntent(): Intent? {
        // Implicit intent built from an action string alone, unlike the other builders, which name
        // an exact package and activity.
        return safeIntent(Intent("com.samsung.android.sm.ACTION_BATTERY_OPTIMIZATION"))
    }

    private fun xiaomiAutostartIntent(): Intent? {
        return safeIntent(Intent().apply {
            // An explicit component resolves only on devices where that package ships that
            // activity class, and nothing here checks for it.
            component = ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )
        })
    }

    private fun huaweiBatteryIntent(): Intent? {
        return safeIntent(Intent().apply {
            component = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
        })
    }

    private fun oppoAutostartIntent(): Intent? {
        return safeIntent(Intent().apply {
            component = ComponentName(
                "com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity"
            )
        })
    }

    private fun vivoAutostartIntent(): Intent? {
        return safeIntent(Intent().apply {
            component = ComponentName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
            )
        })
    }

    /**
     * Wraps an intent with FLAG_ACTIVITY_NEW_TASK.
     * Returns null if adding the flag throws.
     */
    private fun safeIntent(intent: Intent): Intent? {
        // Returns the same Intent instance with the flag added, not a copy; FLAG_ACTIVITY_NEW_TASK
        // lets the intent be started from a non-Activity context such as the application context.
        return try {
            // Don't actually resolve — just wrap with flag.
            // If the intent has no matching receiver, startActivity will throw
            // ActivityNotFoundException, which the caller should catch.
            intent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        } catch (e: Exception) {
            null
        }
    }
}
