/*
 * Exposes start and stop of the node foreground service through the domain NodeServiceController
 * interface, passing the injected application context to each call.
 */
package com.raldenor.app.service

import android.content.Context
import com.raldenor.domain.device.service.NodeServiceController
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementation of [NodeServiceController] that delegates to
 * [NodeForegroundService].
 */
@Singleton
class NodeServiceControllerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
) : NodeServiceController {

    override fun startService() {
        NodeForegroundService.startService(context)
    }

    override fun stopService() {
        NodeForegroundService.stopService(context)
    }
}
