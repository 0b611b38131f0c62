package com.raldenor.domain.server.model

// --- Paginated wrappers ---

data class PaginatedNodes(
    val nodes: List<AdminNode>,
    val total: Long,
    val limit: Int,
    val offset: Int
)
