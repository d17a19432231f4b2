/*
 * Holds one immutable snapshot of league screen data: standings (single and per division), the
 * schedule, skater and goalie season stats, bracket slots and champion, RSVPs with headcount, the
 * active roster, lockouts and season games. Being a data class, changes produce a new instance
 * through copy().
 */
package com.dordetor.ui.league

import com.dordetor.domain.engine.BracketSlotDraft
import com.dordetor.domain.engine.GoalieSeason
import com.dordetor.domain.engine.LeagueGame
import com.dordetor.domain.engine.PlayerLockoutStatus
import com.dordetor.domain.engine.PointsSystem
import com.dordetor.domain.engine.SkaterSeason
import com.dordetor.domain.engine.StandingRow
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameRsvp
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.RsvpHeadcount

/**
 * Every default is empty, null or zero, with a SINGLE bracket and TWO_POINT_STANDARD scoring, so
 * LeagueUiState() is a valid blank state. Nothing here checks that selectedGameId or
 * selectedDivision match an entry in games or divisions.
 */
data class LeagueUiState(
    val standings: List<StandingRow> = emptyList(),
    val games: List<LeagueGame> = emptyList(),
    val skaters: List<SkaterSeason> = emptyList(),
    val goalies: List<GoalieSeason> = emptyList(),
    val bracketType: BracketType = BracketType.SINGLE,
    val bracketSlots: List<BracketSlotDraft> = emptyList(),
    val championTeamName: String? = null,
    val selectedGameId: String? = null,
    val rsvps: List<GameRsvp> = emptyList(),
    val activeRoster: List<Player> = emptyList(),
    val rsvpHeadcount: RsvpHeadcount = RsvpHeadcount(0, 0, 0, 0, 0),
    val pointsSystem: PointsSystem = PointsSystem.TWO_POINT_STANDARD,
    val divisions: List<String> = emptyList(),
    val selectedDivision: String? = null,
    val multiDivisionStandings: Map<String, List<StandingRow>> = emptyMap(),
    val activeLockouts: Map<String, PlayerLockoutStatus> = emptyMap(),
    val seasonGames: List<Pair<Game, GameState>> = emptyList(),
)
