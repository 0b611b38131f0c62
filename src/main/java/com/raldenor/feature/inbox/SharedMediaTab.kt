/*
 * Names the three shared-media tabs; SharedMediaState starts on MEDIA.
 */
package com.raldenor.feature.inbox

enum class SharedMediaTab {
    MEDIA,
    FILES,
    LINKS,
}
