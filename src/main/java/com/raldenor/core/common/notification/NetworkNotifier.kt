package com.raldenor.core.common.notification

/**
 * Posts network, assignment and earnings notifications. Implemented by the app's notification
 * dispatcher.
 */
interface NetworkNotifier {
    fun showWiFiConnectedNotification(ssid: String, earningsPerHour: String)
    fun showWiFiLostNotification(mobileDataAvailable: Boolean, remainingLimitMb: Int)
    fun showMobileDataLimitReachedNotification()
    fun showWorkPausedNotification()
    fun showWorkResumedNotification()
    fun showNewAssignmentNotification(planName: String)
    fun showAssignmentEndedNotification(planName: String, isFailed: Boolean)
    fun showRatingChangedNotification(newRating: Float, delta: Float)
    fun showEarningsReceivedNotification(amount: Double)

    /**
     * Connection came back: when any device is online again, this is reported as resumed work.
     */
    fun notifyConnectionRestored(devicesOnline: Int, deviceIds: List<String>) {
        if (devicesOnline > 0) showWorkResumedNotification()
    }
}
