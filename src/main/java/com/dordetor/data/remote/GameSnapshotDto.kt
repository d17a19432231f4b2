package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * A live-game snapshot: the scoreboard fields plus the optional serialized
 * [stateJson] and [rulesJson].
 */
@Serializable
data class GameSnapshotDto(
  val id: String,
  val homeTeamId: String,
  val awayTeamId: String,
  val homeName: String,
  val awayName: String,
  val divisionId: String? = null,
  val status: String,
  val phase: String,
  val period: Int,
  val clockRemainingMs: Long,
  val clockRunning: Boolean,
  val homeScore: Int,
  val awayScore: Int,
  val extraTime: Boolean,
  val stateJson: String? = null,
  val rulesJson: String? = null,
  val lockUserId: String? = null,
  val lockUserName: String? = null,
  val scheduledStartUtc: String? = null,
  val rink: String? = null,
)
