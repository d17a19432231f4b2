/*
 * Holds the immutable screen state for generating a game schedule: teams, divisions, round count,
 * slot text, progress flags, and the generated games or an error.
 */
package com.dordetor.ui.setup

import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.domain.model.Team

/**
 * By default no division is selected, there are two rounds, home/away balancing is on, and four
 * slots are given one per line as date, time and place.
 */
data class ScheduleGeneratorUiState(
    val teams: List<Team> = emptyList(),
    val divisions: List<String> = emptyList(),
    val selectedDivision: String? = null,
    val rounds: Int = 2,
    val slotsCsv: String = "2026-10-04, 18:00, Main Rink\n2026-10-04, 19:30, Main Rink\n2026-10-11, 18:00, Main Rink\n2026-10-11, 19:30, Main Rink",
    val balanceHomeAway: Boolean = true,
    val isGenerating: Boolean = false,
    val resultMessage: String? = null,
    val generatedGames: List<GameSnapshotDto> = emptyList(),
    val error: String? = null,
    val baseUrl: String = "https://dordetor.example/score",
)
