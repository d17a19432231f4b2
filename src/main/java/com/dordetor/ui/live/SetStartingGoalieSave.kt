package com.dordetor.ui.live

import com.dordetor.domain.model.Player

// LIVE SCORING LOGIC
internal suspend fun LiveGameViewModel.saveChangedPlayers(changedPlayers: List<Player>) {
    // Saves run one after another in list order; an empty list saves nothing.
    changedPlayers.forEach { persistedPlayer ->
        games.savePlayer(persistedPlayer)
    }
}
