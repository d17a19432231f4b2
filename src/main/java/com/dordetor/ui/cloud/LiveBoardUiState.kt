/*
 * Immutable live-board state: live games plus sign-in flag, display name and team id.
 */
package com.dordetor.ui.cloud

import com.dordetor.data.remote.LiveGameDto

data class LiveBoardUiState(
    val games: List<LiveGameDto> = emptyList(),
    val signedIn: Boolean = false,
    val displayName: String = "",
    val teamId: String = "",
)
