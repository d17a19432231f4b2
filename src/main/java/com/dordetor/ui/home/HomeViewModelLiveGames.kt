/*
 * Starts three loads at once on the model's IO dispatcher (live games, feed items and a seeded
 * schedule) and returns them as a Triple in that order once all have finished.
 */
package com.dordetor.ui.home

import com.dordetor.data.local.DevScheduleSeeder
import com.dordetor.data.remote.FeedItemDto
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.LiveGameDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadLiveGamesAndFeed(model: HomeViewModel): Triple<List<LiveGameDto>, List<FeedItemDto>, List<GameSnapshotDto>> {
    val liveDeferred = async(model.dispatchers.io) { LiveDeferredFetch(model)() }
    val feedDeferred = async(model.dispatchers.io) { FeedDeferredFetch(model)() }
    // A failed seeding falls back to an empty schedule.
    val seededDeferred = async(model.dispatchers.io) {
        runCatching {
            DevScheduleSeeder.getOrSeedSchedule(model.teams, model.games)
        }.getOrElse { emptyList() }
    }
    // The awaits come only after all three async calls have started, so the fetches overlap.
    return Triple(liveDeferred.await(), feedDeferred.await(), seededDeferred.await())
}
