package com.raldenor.feature.admin

// Combine step for investor + security + promo flows; only signals a change
internal suspend fun combineInvestorSecurityPromo(state1: AdminInvestorDelegate.InvestorState, state2: AdminSecurityDelegate.SecurityState, state3: AdminPromoDelegate.PromoState) {
}
