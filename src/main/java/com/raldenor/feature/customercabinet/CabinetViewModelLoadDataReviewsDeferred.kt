package com.raldenor.feature.customercabinet

import com.raldenor.domain.marketplace.model.Review

/** Internal: deferred load of reviews. Executed in parallel from loadData(). */
internal suspend fun CabinetViewModel.loadReviewsDeferred(): Result<List<Review>> =
    safeResult { marketplaceRepository.getMyReviews() }
