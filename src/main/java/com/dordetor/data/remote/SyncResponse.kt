/*
 * Carries one sync payload as six lists of division, team, player, game, event and announcement
 * DTOs.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so a key missing from the input decodes without an error.
 */
@Serializable
data class SyncResponse(
    val divisions: List<DivisionDto> = emptyList(),
    val teams: List<TeamDto> = emptyList(),
    val players: List<PlayerDto> = emptyList(),
    val games: List<GameSnapshotDto> = emptyList(),
    val events: List<GameEventDto> = emptyList(),
    val announcements: List<AnnouncementDto> = emptyList(),
)
