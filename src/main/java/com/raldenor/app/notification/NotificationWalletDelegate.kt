package com.raldenor.app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.raldenor.R
import com.raldenor.app.MainActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Posts the wallet, auction, provider-balance and server-balance notifications for
 * [NotificationDispatcher].
 * A tap opens MainActivity with the event's deep link, or the app's start screen without one.
 */
@Singleton
class NotificationWalletDelegate @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private companion object {
        const val ID_AUCTION_OUTBID = 6001
        const val ID_AUCTION_WON = 6002
        const val ID_AUCTION_ENDING = 6003
        const val ID_TRANSFER_IN = 6004
        const val ID_TRANSFER_OUT = 6005
        const val ID_PROVIDER_LOW_BALANCE = 6006
        const val CHANNEL_SYSTEM = "raldenor_system"
        const val CHANNEL_NETWORK = "raldenor_network"
    }

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun showAuctionOutbidNotification(newAmount: String, deepLink: String?) {
        post(
            ID_AUCTION_OUTBID, CHANNEL_SYSTEM,
            context.getString(R.string.notif_auction_outbid_title),
            context.getString(R.string.notif_auction_outbid_body, newAmount),
            deepLink,
        )
    }

    fun showAuctionWonNotification(deepLink: String?) {
        post(
            ID_AUCTION_WON, CHANNEL_SYSTEM,
            context.getString(R.string.notif_auction_won_title),
            context.getString(R.string.notif_auction_won_body),
            deepLink,
        )
    }

    fun showWalletTransferNotification(title: String, body: String, deepLink: String?, received: Boolean) {
        post(if (received) ID_TRANSFER_IN else ID_TRANSFER_OUT, CHANNEL_SYSTEM, title, body, deepLink)
    }

    fun showAuctionEndingSoonNotification(body: String, deepLink: String?) {
        post(
            ID_AUCTION_ENDING, CHANNEL_SYSTEM,
            context.getString(R.string.notif_auction_ending_soon_title),
            body,
            deepLink,
        )
    }

    fun showProviderLowBalanceNotification(balanceUsd: String, deepLink: String?) {
        post(
            ID_PROVIDER_LOW_BALANCE, CHANNEL_NETWORK,
            "Low compute balance",
            "Your compute balance is $$balanceUsd. Top up to keep your servers running.",
            deepLink,
        )
    }

    fun showServerLowBalanceNotification(title: String, body: String, deepLink: String?) {
        post(ID_PROVIDER_LOW_BALANCE, CHANNEL_NETWORK, title, body, deepLink)
    }

    private fun post(id: Int, channel: String, title: String, body: String, deepLink: String?) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return

        val intent = Intent(context, MainActivity::class.java).apply {
            if (!deepLink.isNullOrBlank()) {
                action = Intent.ACTION_VIEW
                data = Uri.parse(deepLink)
            }
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()
        notificationManager.notify(id, notification)
        Timber.d("Wallet notification shown: id=$id")
    }
}
