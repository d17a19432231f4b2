package com.dordetor.ui.live

import com.dordetor.domain.model.Player

/**
 * Passes the player to games.savePlayer as given, with no changes here.
 */
internal suspend fun LiveGameViewModel.savePlayerRosterStatus(updated: Player) {
    games.savePlayer(updated)
}
