/*
 * Holds one game's details as a serializable record for calendar syncing, with team, opponent,
 * rink, jersey, locker room, RSVP counts and result summaries.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * When decoding, any field with a default may be absent and takes that default; the start and end
 * times stay unparsed strings.
 */
@Serializable
data class CalendarSyncEvent(
    val id: String,
    val teamId: String,
    val teamName: String,
    val opponentName: String,
    val gameDateTimeLabel: String,
    val startIsoUtc: String,
    val endIsoUtc: String,
    val rinkName: String,
    val rinkAddress: String,
    val jerseyAssignment: JerseyAssignment,
    val lockerRoomNumber: String,
    val beerDutyPlayerName: String? = null,
    val undecidedRsvpCount: Int = 0,
    val confirmedInCount: Int = 0,
    val isCompleted: Boolean = false,
    val finalScoreSummary: String? = null,
    val threeStarsSummary: String? = null,
    val sequenceRevision: Int = 1,
)
