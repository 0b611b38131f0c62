package com.raldenor.core.network.model.admin

data class TopEarnersResponse(
    val items: List<TopEarnerItemDto>,
)
