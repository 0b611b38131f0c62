/*
 * Fetches geographic analytics, which takes no period, and writes state rows: per-country users
 * and nodes become CountryItem entries and top cities become CityItem entries. Failures are silent
 * and keep whatever geographic data was already there.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal suspend fun AdminAnalyticsDelegate.loadGeoAnalytics() {
    try {
        when (val result = adminRepository.getGeographicAnalytics()) {
            is Result.Success -> {
                val g = result.data
                // Each list is mapped element by element, so an empty source list yields an empty
                // list rather than null.
                _state.update {
                    it.copy(geographicData = GeographicData(
                        usersByCountry = g.usersByCountry.map { c -> CountryItem(c.countryCode, c.countryName, c.count, c.percent) },
                        nodesByCountry = g.nodesByCountry.map { c -> CountryItem(c.countryCode, c.countryName, c.count, c.percent) },
                        topCities = g.topCities.map { c -> CityItem(c.city, c.countryCode, c.count) }
                    ))
                }
            }
            is Result.Error -> { /* Partial failure OK */ }
            is Result.Loading -> { }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) { /* Non-critical sub-load */ }
}
