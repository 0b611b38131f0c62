/*
 * Binds TopUpViewModel.selectToken to a receiver as a one-argument callback taking a
 * TopupTokenConfig.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.core.network.model.response.investor.TopupTokenConfig
import com.raldenor.feature.investor_cabinet.TopUpViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the JVM signature name the single TopupTokenConfig parameter of the bound method.
 */
internal class SelectTokenReference(receiver: Any) : FunctionReferenceImpl(1, receiver, TopUpViewModel::class.java, "selectToken", "selectToken(Lcom/raldenor/core/network/model/response/investor/TopupTokenConfig;)V", 0), (TopupTokenConfig) -> Unit {
    /**
     * Passes the config through unchanged.
     */
    override fun invoke(p0: TopupTokenConfig) = (receiver as TopUpViewModel).selectToken(p0)
}
