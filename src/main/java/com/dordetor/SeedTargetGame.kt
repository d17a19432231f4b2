package com.dordetor

import com.dordetor.data.local.DevScheduleSeeder

/**
 * Seeds data for a deep-link target before navigating to it.
 *
 * The `tv-live-showcase` target seeds the live showcase game through
 * [DevScheduleSeeder.ensureLiveShowcaseGame] and marks it as selected.
 */
internal suspend fun seedTargetGame(targetId: String, container: AppContainer) {
    // Any other targetId matches no branch, so nothing is seeded and no error is raised.
    when (targetId) {
        "tv-live-showcase" -> {
            DevScheduleSeeder.ensureLiveShowcaseGame(
                container.teams,
                container.games,
                true,
            )
        }
    }
}
