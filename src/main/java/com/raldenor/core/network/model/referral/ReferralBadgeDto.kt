package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * DTO бейджа.
 *
 * Одни и те же данные могут приходить под разными именами полей
 * (`title_en / icon_url / rarity`, `name / tier`, вложенный `badge`),
 * поэтому заголовок, иконка, уровень и флаг получения разрешаются
 * через хелперы `resolvedX()` с приоритетом.
 */
data class ReferralBadgeDto(
    val id: String = "",
    val code: String? = null,
    val category: String? = null,
    val rarity: String? = null,
    @SerializedName("title_en") val titleEn: String? = null,
    @SerializedName("title_ru") val titleRu: String? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("xp_reward") val xpReward: Int = 0,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("is_active") val isActive: Boolean = true,

    // Поля для earned-флага.
    val earned: Boolean? = null,
    @SerializedName("is_earned") val isEarned: Boolean? = null,
    @SerializedName("earned_at") val earnedAt: String? = null,

    // Fallback поля.
    val name: String? = null,
    val description: String? = null,
    val tier: String? = null,
    val badge: NestedBadgeDto? = null,

    // Доп. поля.
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("badge_id") val badgeId: String? = null,
    val source: String? = null,
) {
    /** Отображаемый заголовок. */
    fun resolvedTitle(): String = titleEn ?: name ?: badge?.titleEn ?: ""
    /** URL иконки. */
    fun resolvedIconUrl(): String? = iconUrl ?: badge?.iconUrl
    /** Уровень редкости. */
    fun resolvedTier(): String = rarity ?: tier ?: badge?.rarity ?: "common"
    /** Получен ли бейдж. */
    fun resolvedIsEarned(): Boolean = isEarned ?: earned ?: (earnedAt != null)
}
