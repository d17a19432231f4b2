package com.dordetor.ui.setup

import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.ScoringMode
import com.dordetor.domain.model.Team

/**
 * Immutable UI state for the new game setup screen.
 *
 * @property teams List of teams.
 * @property homeId Selected home team identifier.
 * @property awayId Selected away team identifier.
 * @property periodMinutes Period length in minutes as string.
 * @property scoringMode Selected scoring mode.
 * @property importResult Whether this is an imported final result.
 * @property importHome Imported home score as string.
 * @property importAway Imported away score as string.
 * @property canStart Whether the start button should be enabled.
 * @property todayScheduledGames Today's scheduled games.
 * @property canScore Whether the user can score.
 * @property statusMessage Status or error message to display.
 */
data class NewGameUiState(
    val teams: List<Team> = emptyList(),
    val homeId: String? = null,
    val awayId: String? = null,
    val periodMinutes: String = (RulePack.HOUSE.periodLengthMs / 60000L).toString(),
    val scoringMode: ScoringMode = ScoringMode.FULL,
    val importResult: Boolean = false,
    val importHome: String = "0",
    val importAway: String = "0",
    val canStart: Boolean = false,
    val todayScheduledGames: List<GameSnapshotDto> = emptyList(),
    val canScore: Boolean = false,
    val statusMessage: String? = null
)
