/*
 * Advances a shared sponsor index every fifteen seconds until the calling coroutine is cancelled.
 */
package com.dordetor.ui.live

import androidx.compose.runtime.MutableIntState
import com.dordetor.ui.tv.SCOREBOARD_SPONSORS
import kotlinx.coroutines.delay

// ── Sponsor Rotation (15-second cadence) ──

internal suspend fun rotateSponsors(sponsorIndex: MutableIntState) {
    while (true) {
        delay(15_000L)
        // Modulo wraps past the last sponsor back to index 0.
        sponsorIndex.intValue = (sponsorIndex.intValue + 1) % SCOREBOARD_SPONSORS.size
    }
}
