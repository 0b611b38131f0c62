package com.raldenor.domain.device.service

/**
 * Controller interface for starting and stopping the node service.
 */
interface NodeServiceController {

    /**
     * Starts the node service.
     */
    fun startService()

    /**
     * Stops the node service.
     */
    fun stopService()
}
