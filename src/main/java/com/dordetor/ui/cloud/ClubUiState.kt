/*
 * Immutable club state that holds the feed, announcement, chat, skater and goalie leaderboard and
 * standings lists, the draft, title and body strings, and role flags. Every field has a default,
 * so ClubUiState() gives empty lists and blank strings.
 */
package com.dordetor.ui.cloud

import com.dordetor.data.remote.AnnouncementDto
import com.dordetor.data.remote.CareerRowDto
import com.dordetor.data.remote.ChatDto
import com.dordetor.data.remote.FeedItemDto
import com.dordetor.data.remote.GoalieCareerDto
import com.dordetor.data.remote.StandingDto

data class ClubUiState(
    val feed: List<FeedItemDto> = emptyList(),
    val announcements: List<AnnouncementDto> = emptyList(),
    val chat: List<ChatDto> = emptyList(),
    val leaderboards: List<CareerRowDto> = emptyList(),
    val goalieLeaderboards: List<GoalieCareerDto> = emptyList(),
    val standings: List<StandingDto> = emptyList(),
    val teamId: String = "",
    val draft: String = "",
    val title: String = "",
    val body: String = "",
    val isAdmin: Boolean = false,
    val canPostAnnouncement: Boolean = false,
    val isPublicUser: Boolean = true,
    val status: String? = null,
)
