/*
 * These are visual kinds; BannerManager's ordering never reads them.
 */
package com.raldenor.core.common.messaging

enum class BannerStyle { Success, Warning, Error, Info, Celebration, Message }
