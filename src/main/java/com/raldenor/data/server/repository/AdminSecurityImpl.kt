/*
 * Wraps the admin security and fraud endpoints of AdminApi and turns each HTTP response into a
 * domain model, running every call on the IO dispatcher. Each suspend method follows the same
 * path: call the API, check isSuccessful, copy the body's fields one-to-one into domain types, and
 * otherwise throw an IllegalStateException through error(). Failure messages embed the text from
 * AdminRepositoryHelpers.extractErrorMessage. The methods share only the injected adminApi, so
 * they can be called in any order.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.network.api.AdminApi
import com.raldenor.domain.server.model.AdminBlockedPartner
import com.raldenor.domain.server.model.AdminFraudIPStats
import com.raldenor.domain.server.model.AdminFraudStats
import com.raldenor.domain.server.model.AdminFraudTypeItem
import com.raldenor.domain.server.model.AdminHotIP
import com.raldenor.domain.server.model.AdminSecurityAlert
import com.raldenor.domain.server.model.AdminSecuritySummary
import com.raldenor.domain.server.model.AdminSuspiciousDevice
import com.raldenor.domain.server.model.AdminSuspiciousIP
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdminSecurityImpl(private val adminApi: AdminApi) {

     /**
      * withContext(Dispatchers.IO) keeps the network call off the caller's dispatcher. A null body
      * is treated as an error rather than mapped to zeros, so callers get an exception both for a
      * failed call and for an empty success.
      */
     suspend fun getSecuritySummary(): AdminSecuritySummary = withContext(Dispatchers.IO) {
        val response = adminApi.getSecuritySummary()
        if (response.isSuccessful) {
            val s = response.body() ?: error("Empty response from security summary")
            AdminSecuritySummary(
                highAlerts = s.highAlerts,
                medAlerts = s.medAlerts,
                lowAlerts = s.lowAlerts,
                hotIpsToday = s.hotIpsToday,
                blockedPartners = s.blockedPartners
            )
        } else {
            // error() throws and has type Nothing, so the if-else expression still has the type
            // AdminSecuritySummary.
            error("Security summary failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}")
        }
    }

    /**
     * severity is passed to the API unchanged, including null.
     */
    suspend fun getSecurityAlerts(severity: String?): List<AdminSecurityAlert> = withContext(Dispatchers.IO) {
        val response = adminApi.getSecurityAlerts(severity)
        if (response.isSuccessful) {
            // The elvis branch fires when the body or its items list is null; an empty items list
            // maps to an empty list and does not throw.
            response.body()?.items?.map { item ->
                AdminSecurityAlert(
                    id = item.id,
                    severity = item.severity,
                    type = item.type,
                    message = item.message,
                    ip = item.ip,
                    userId = item.userId,
                    createdAt = item.createdAt
                )
            } ?: error("Empty response from security alerts")
        } else {
            error("Security alerts failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}")
        }
    }

    suspend fun getHotIPs(): List<AdminHotIP> = withContext(Dispatchers.IO) {
        val response = adminApi.getHotIPs()
        if (response.isSuccessful) {
            // Entries keep the order the server returned them in.
            response.body()?.items?.map { item ->
                AdminHotIP(
                    ip = item.ip,
                    requestCount = item.requestCount,
                    country = item.country,
                    lastSeen = item.lastSeen
                )
            } ?: error("Empty response from hot IPs")
        } else {
            error("Hot IPs failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}")
        }
    }

    /**
     * Follows the same null-body and failure handling as the summary call, with one nested list.
     */
    suspend fun getFraudStats(): AdminFraudStats = withContext(Dispatchers.IO) {
        val response = adminApi.getFraudStats()
        if (response.isSuccessful) {
            val f = response.body() ?: error("Empty response from fraud stats")
            AdminFraudStats(
                highCount = f.highCount,
                medCount = f.medCount,
                lowCount = f.lowCount,
                frozenCount = f.frozenCount,
                blockedCount = f.blockedCount,
                byType = f.byType.map { AdminFraudTypeItem(it.type, it.count) }
            )
        } else {
            error("Fraud stats failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}")
        }
    }

    suspend fun getBlockedPartners(): List<AdminBlockedPartner> = withContext(Dispatchers.IO) {
        val response = adminApi.getBlockedPartners()
        if (response.isSuccessful) {
            // A partner with no items list raises the error, but an empty list means no blocked
            // partners and returns normally.
            response.body()?.items?.map { item ->
                AdminBlockedPartner(
                    userId = item.userId,
                    email = item.email,
                    fraudSignals = item.fraudSignals,
                    blockedAt = item.blockedAt
                )
            } ?: error("Empty response from blocked partners")
        } else {
            error("Blocked partners failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}")
        }
    }

    suspend fun getFraudIPStats(): AdminFraudIPStats = withContext(Dispatchers.IO) {
        val response = adminApi.getFraudIPStats()
        if (response.isSuccessful) {
            // topIps and topDevices are mapped independently and in server order, so the two lists
            // can differ in length.
            val s = response.body() ?: error("Empty response from fraud IP stats")
            AdminFraudIPStats(
                topIps = s.topIps.map { item ->
                    AdminSuspiciousIP(ip = item.ip, score = item.score, country = item.country)
                },
                topDevices = s.topDevices.map { item ->
                    AdminSuspiciousDevice(
                        fingerprint = item.fingerprint,
                        score = item.score,
                        lastSeen = item.lastSeen
                    )
                }
            )
        } else {
            error("Fraud IP stats failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}")
        }
    }
}
