package com.dordetor

/**
 * Prepares a game before the live screen opens it: seeds a deep-link target game, then loads the
 * game so that its state is read once before navigation.
 */
internal suspend fun prefetchLiveGameResources(id: String, container: AppContainer) {
    seedTargetGame(id, container)
    container.games.load(id)
}
