package com.raldenor.core.connectivity.provider

import android.content.Context
import android.telephony.TelephonyManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Provides carrier information.
 */
@Singleton
class CarrierInfoProvider @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Resolved on first use. If the service is missing, every getter below returns "" or false
     * instead of throwing.
     */
    private val telephonyManager by lazy {
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    /**
     * Get the current carrier/network operator name.
     */
    fun getCarrierName(): String {
        // Blank names are turned into "", so callers only ever need to check for empty.
        return telephonyManager?.networkOperatorName?.takeIf { it.isNotBlank() } ?: ""
    }

    /**
     * Get the SIM card operator name.
     */
    fun getSimOperatorName(): String {
        return telephonyManager?.simOperatorName?.takeIf { it.isNotBlank() } ?: ""
    }

    /**
     * Get the network operator code (MCC + MNC).
     */
    fun getNetworkOperatorCode(): String {
        // Unlike the name getters, this code is passed through without a blank check.
        return telephonyManager?.networkOperator ?: ""
    }

    /**
     * Get the SIM operator code.
     */
    fun getSimOperatorCode(): String {
        return telephonyManager?.simOperator ?: ""
    }

    /**
     * Get the current country ISO code.
     */
    fun getNetworkCountryIso(): String {
        // Upper-cased so the result compares consistently with upper-case country codes.
        return telephonyManager?.networkCountryIso?.uppercase() ?: ""
    }

    /**
     * Check if the device is roaming.
     */
    fun isRoaming(): Boolean {
        return telephonyManager?.isNetworkRoaming ?: false
    }
}
