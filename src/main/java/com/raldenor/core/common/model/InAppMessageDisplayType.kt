/*
 * The four ways an in-app message can be presented; MODAL is the default.
 */
package com.raldenor.core.common.model

enum class InAppMessageDisplayType {
    MODAL,
    BANNER,
    FULLSCREEN,
    BOTTOM_SHEET,
}
