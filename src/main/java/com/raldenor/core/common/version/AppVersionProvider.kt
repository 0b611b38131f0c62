/*
 * Exposes the app's version name and numeric version code.
 */
package com.raldenor.core.common.version

interface AppVersionProvider {
    val versionName: String
    val versionCode: Int
}
