/*
 * Models UI effects such as toasts, navigation, haptics and scrolling as a closed set, so an
 * exhaustive when must handle all six cases.
 */
package com.raldenor.feature.referral.tree

/**
 * The two payload-free cases are data objects; the other four compare equal by their fields.
 */
sealed interface ReferralTreeEffect {
    /** 显示 Toast 提示 */
    data class ShowToast(val message: String) : ReferralTreeEffect

    /** 导航到目标用户的聊天页面 */
    data class NavigateToChat(val userId: String, val nickname: String) : ReferralTreeEffect

    /** 触发震动反馈 */
    data object HapticFeedback : ReferralTreeEffect

    /** 滚动回根节点 */
    data object ScrollToRoot : ReferralTreeEffect

    /** 滚动到指定节点 */
    data class ScrollToNode(val nodeId: String) : ReferralTreeEffect

    /** 弹出错误信息 */
    data class ShowError(val message: String) : ReferralTreeEffect
}
