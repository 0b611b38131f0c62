package com.raldenor.feature.profile

/**
 * 交易類型枚舉
 */
enum class TransactionType {
    /**
     * Only MINING_REWARD, REFERRAL_BONUS, STAKING_REWARD and DAILY_BONUS count as incoming in
     * TokenTransaction.
     */
    MINING_REWARD,      // 挖礦獎勵
    WITHDRAWAL,         // 提領
    REFERRAL_BONUS,     // 推薦獎勵
    STAKING_REWARD,     // 質押獎勵
    DAILY_BONUS,        // 每日獎勵
    DEPOSIT,            // 存款
    TRANSFER_IN,        // 轉入
    TRANSFER_OUT        // 轉出
}
