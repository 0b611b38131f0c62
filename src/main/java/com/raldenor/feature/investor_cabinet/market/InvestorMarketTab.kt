package com.raldenor.feature.investor_cabinet.market

/** Segment selection for the Marketplace tabs. */
enum class InvestorMarketTab { BROWSE, ORDER_BOOK, MY_LISTINGS, PURCHASES }
