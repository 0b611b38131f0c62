/*
 * Lists the admin area's top-level sections, from OPS through MORE.
 */
package com.raldenor.feature.admin

enum class AdminSection {
    OPS,
    USERS,
    TASKS,
    ADS,
    MORE
}
