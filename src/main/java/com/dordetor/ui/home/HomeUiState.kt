package com.dordetor.ui.home

import com.dordetor.data.local.PersistedGame
import com.dordetor.data.remote.FeedItemDto
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.LiveGameDto
import com.dordetor.domain.model.Team

/**
 * UI state for the home screen.
 */
data class HomeUiState(
    val recentGames: List<PersistedGame> = emptyList(),
    val scheduledGames: List<GameSnapshotDto> = emptyList(),
    /** Game scheduled to start within the next hour, or null if there is none. */
    val upcomingOneHourGame: GameSnapshotDto? = null,
    val liveGames: List<LiveGameDto> = emptyList(),
    val newsFeed: List<FeedItemDto> = emptyList(),
    val teams: List<Team> = emptyList(),
    val totalGamesPlayed: Int = 0,
    val serverConnected: Boolean = false,
    val serverUrl: String = "",
    val signedIn: Boolean = false,
    val hasNoAssignedLeague: Boolean = false,
    val userDisplayName: String? = null,
    val userEmail: String? = null,
    val userRoles: String = "",
    val isAppAdmin: Boolean = false,
    val isIT: Boolean = false,
    val isLeagueOffice: Boolean = false,
    val hasLeagueAccess: Boolean = false,
    val isPublicUser: Boolean = true,
    val preferredLeague: String = "All",
    val canScore: Boolean = false
)
