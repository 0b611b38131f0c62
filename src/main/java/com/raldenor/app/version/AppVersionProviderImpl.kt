package com.raldenor.app.version

import com.raldenor.core.common.version.AppVersionProvider

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementation of [AppVersionProvider] that exposes the
 * application's version information.
 */
@Singleton
class AppVersionProviderImpl @Inject constructor() : AppVersionProvider {

    /**
     * Both values are fixed here and are not read from the package manager or build configuration.
     */
    override val versionCode: Int = 673

    override val versionName: String = "4.93.251-debug"
}
