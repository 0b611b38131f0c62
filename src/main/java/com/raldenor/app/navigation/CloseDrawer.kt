/*
 * Suspends the caller while the given Material drawer animates closed.
 */
package com.raldenor.app.navigation

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
