package com.raldenor.feature.admin

// Combine step for investor + security + promo flows; only signals a change
internal suspend fun combineInvestorSecurityPromo(investorState: AdminInvestorDelegate.InvestorState, securityState: AdminSecurityDelegate.SecurityState, promoState: AdminPromoDelegate.PromoState) {
}
