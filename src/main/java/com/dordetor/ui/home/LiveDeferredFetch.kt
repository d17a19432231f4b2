package com.dordetor.ui.home

/**
 * Fetches the live games for [HomeViewModel]'s live-games refresh; any
 * failure yields an empty list.
 */
internal class LiveDeferredFetch(
    private val viewModel: HomeViewModel,
) {
    /**
     * An empty list can mean no live games or a failed request.
     */
    suspend operator fun invoke(): List<com.dordetor.data.remote.LiveGameDto> =
        runCatching { viewModel.cloud.liveGames() }.getOrDefault(emptyList())
}
