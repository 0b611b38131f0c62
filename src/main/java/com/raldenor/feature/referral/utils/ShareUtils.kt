/*
 * Shares a referral link to a chosen platform. Each call first tags the link with UTM parameters
 * naming the platform, then builds a platform-specific message around that tagged link, then opens
 * a share URL, a package-targeted send intent or the system chooser. Copying the link is handled
 * in place and returns before any activity is started. If launching the platform intent throws, a
 * generic text chooser with the same message is shown instead.
 */
package com.raldenor.feature.referral.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.SharePlatform

object ShareUtils {

    fun shareLink(
        context: Context,
        platform: SharePlatform,
        link: String,
        message: String
    ) {
        val shareViaTitle = context.getString(R.string.referral_share_via)
        // The tracked link is built before the message so that the URL parameter and the message
        // text carry the same utm_source.
        val trackedLink = buildTrackedLink(link, platform)
        val trackedMessage = buildShareMessage(context, platform, trackedLink, message)

        val intent = when (platform) {
            SharePlatform.TELEGRAM -> Intent(Intent.ACTION_VIEW).apply {
                // Telegram gets the link and the message as separate encoded query values, and the
                // message template was also formatted with the link.
                data = Uri.parse("https://t.me/share/url?url=${Uri.encode(trackedLink)}&text=${Uri.encode(trackedMessage)}")
            }

            SharePlatform.WHATSAPP -> Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://wa.me/?text=${Uri.encode(trackedMessage)}")
            }

            SharePlatform.INSTAGRAM -> Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, trackedMessage)
                // Pinned to one package, so startActivity throws when that app is missing and the
                // catch below falls back to the chooser.
                setPackage("com.instagram.android")
            }

            SharePlatform.TWITTER -> Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://twitter.com/intent/tweet?text=${Uri.encode(trackedMessage)}")
            }

            // Copy needs no activity: only the tracked link goes on the clipboard, a toast
            // confirms it, and the early return skips the launch below.
            SharePlatform.COPY_LINK -> {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Referral Link", trackedLink)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, context.getString(R.string.referral_link_copied), Toast.LENGTH_SHORT).show()
                return
            }

            SharePlatform.SHARE_SHEET -> Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, trackedMessage)
            }.let {
                Intent.createChooser(it, shareViaTitle)
            }
        }

        // Any exception from this launch, such as no handler for the URL or the pinned package,
        // leads to one retry with a generic text chooser.
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
            // App not installed, use general share sheet
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, trackedMessage)
            }
            context.startActivity(Intent.createChooser(shareIntent, shareViaTitle))
        }
    }

    /**
     * Maps each platform to a utm_source value and appends fixed utm_medium and utm_campaign
     * values, keeping existing query parameters. Example: a link ending in ?c=1 shared via
     * WHATSAPP gains &utm_source=whatsapp&utm_medium=referral_share&utm_campaign=referral_invite.
     * appendQueryParameter adds rather than replaces, so a link that already has utm_source ends
     * up with two.
     */
    private fun buildTrackedLink(link: String, platform: SharePlatform): String {
        val sourceParam = when (platform) {
            SharePlatform.TELEGRAM -> "telegram"
            SharePlatform.WHATSAPP -> "whatsapp"
            SharePlatform.INSTAGRAM -> "instagram"
            SharePlatform.TWITTER -> "twitter"
            SharePlatform.COPY_LINK -> "copy_link"
            SharePlatform.SHARE_SHEET -> "share_sheet"
        }

        return Uri.parse(link)
            .buildUpon()
            .appendQueryParameter("utm_source", sourceParam)
            .appendQueryParameter("utm_medium", "referral_share")
            .appendQueryParameter("utm_campaign", "referral_invite")
            .build()
            .toString()
    }

    /**
     * Only SHARE_SHEET uses fallbackMessage, placed before the link with a blank line between. The
     * four app platforms use their own string templates formatted with the link, and COPY_LINK
     * yields the bare link.
     */
    private fun buildShareMessage(
        context: Context,
        platform: SharePlatform,
        trackedLink: String,
        fallbackMessage: String
    ): String {
        return when (platform) {
            SharePlatform.TELEGRAM -> context.getString(
                R.string.referral_share_template_telegram,
                trackedLink
            )

            SharePlatform.WHATSAPP -> context.getString(
                R.string.referral_share_template_whatsapp,
                trackedLink
            )

            SharePlatform.INSTAGRAM -> context.getString(
                R.string.referral_share_template_instagram,
                trackedLink
            )

            SharePlatform.TWITTER -> context.getString(
                R.string.referral_share_template_twitter,
                trackedLink
            )

            SharePlatform.COPY_LINK -> trackedLink
            SharePlatform.SHARE_SHEET -> "$fallbackMessage\n\n$trackedLink"
        }
    }
}
