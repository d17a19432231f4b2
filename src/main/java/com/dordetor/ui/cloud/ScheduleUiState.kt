/*
 * Immutable schedule-screen state whose defaults are no games, no status, no admin or scoring
 * rights, no teams and empty team and rink selections.
 */
package com.dordetor.ui.cloud

import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.domain.model.Team

data class ScheduleUiState(
    val games: List<GameSnapshotDto> = emptyList(),
    val status: String? = null,
    val isAdmin: Boolean = false,
    val canScore: Boolean = false,
    val homeId: String = "",
    val awayId: String = "",
    val rink: String = "",
    val teams: List<Team> = emptyList(),
    val baseUrl: String = "https://scores.example/score",
)
