/*
 * Names the two appearance modes, dark and light, as enum constants.
 */
package com.raldenor.feature.advertisercabinet

enum class AdvertiserThemeMode { DARK, LIGHT }
