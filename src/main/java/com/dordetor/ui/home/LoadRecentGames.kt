/*
 * Turns a stored game list into up to five loaded games and a finished-game count.
 */
package com.dordetor.ui.home

import com.dordetor.data.local.GameEntity
import com.dordetor.data.local.PersistedGame

/** Called on [DispatcherProvider.io] — builds the recent-games list + FINAL count. */
internal class LoadRecentGames(
    private val list: List<GameEntity>,
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke(): Pair<List<PersistedGame>, Int> {
        // Only the first five entities in list order are loaded; any whose load returns null is
        // dropped.
        val recent = list.take(5).mapNotNull { viewModel.games.load(it.id) }

        var finals = 0
        list.forEach { entity ->
            val isFinal = runCatching {
                // This is a raw substring test for the quoted token FINAL; the JSON is not parsed.
                entity.stateJson.contains("\"FINAL\"")
            }.getOrDefault(false)
            if (isFinal) finals += 1
        }
        return Pair(recent, finals)
    }
}
