package com.dordetor.ui.home

/**
 * Fetches the public feed for [HomeViewModel]'s live-games refresh; any
 * failure yields an empty list.
 */
internal class FeedDeferredFetch(
    private val viewModel: HomeViewModel,
) {
    /**
     * Every thrown error, cancellation included, becomes an empty list, so failure looks like an
     * empty feed.
     */
    suspend operator fun invoke(): List<com.dordetor.data.remote.FeedItemDto> =
        runCatching { viewModel.cloud.publicFeed() }.getOrDefault(emptyList())
}
