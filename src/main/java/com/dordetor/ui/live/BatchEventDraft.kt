/*
 * Represents one editable event row in batch entry, carrying goal, penalty, shot and faceoff
 * fields at once, though validate checks only those that matter for the current type. validate
 * picks the team's and the opponent's rosters, then returns a message for the first rule broken,
 * or null when the draft passes.
 */
package com.dordetor.ui.live

import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import java.util.UUID

data class BatchEventDraft(
    val id: String = UUID.randomUUID().toString(),
    val type: BatchEventType = BatchEventType.GOAL,
    val team: TeamSide = TeamSide.HOME,
    // Goal / Shot/Faceoff subject
    val playerId: String? = null,
    val assist1Id: String? = null,
    val assist2Id: String? = null,
    // Penalty
    val penaltyKind: PenaltyKind = PenaltyKind.MINOR,
    val infraction: String = "",
    val customMinutes: String = "",
    // Shot
    val shotOutcome: ShotOutcome = ShotOutcome.ON_GOAL,
    // Faceoff
    val loserPlayerId: String? = null,
) {
    /**
     * Copies every field but draws a fresh random id, so the copy and the original stay
     * distinguishable by id.
     */
    fun duplicate(): BatchEventDraft = copy(id = UUID.randomUUID().toString())

    fun validate(
        homeRoster: List<Player>,
        awayRoster: List<Player>,
    ): String? {
        // HOME takes the home roster for the subject and the away roster for the opponent; any
        // other side does the reverse.
        val activeRoster = if (team == TeamSide.HOME) homeRoster else awayRoster
        val activeOpponentRoster = if (team == TeamSide.HOME) awayRoster else homeRoster
        
        // Runs before the type check, so a suspended subject is reported for every event type; an
        // id missing from the roster passes.
        if (playerId != null) {
            val p = activeRoster.find { it.id == playerId }
            if (p != null && p.rosterStatus == PlayerRosterStatus.SUSPENDED) {
                return "Player #${p.number} is suspended"
            }
        }
        
        return when (type) {
            BatchEventType.GOAL -> {
                // The non-null tests keep two empty slots from counting as a clash: with a scorer
                // and both assists null the goal is valid, but assist 2 equal to assist 1 fails.
                if (assist1Id == playerId && assist1Id != null) "Assist 1 cannot be the scorer"
                else if ((assist2Id == playerId || assist2Id == assist1Id) && assist2Id != null) "Assist 2 cannot match scorer or Assist 1"
                else null
            }
            BatchEventType.PENALTY -> {
                if (penaltyKind == PenaltyKind.CUSTOM) {
                    val mins = customMinutes.toIntOrNull()
                    // Accepts whole numbers from 1 to 60: "5" passes, while "0", "61", "abc" or a
                    // blank field fail.
                    if (mins == null || mins <= 0 || mins > 60) "Enter custom minutes (1-60)"
                    else null
                } else null
            }
            BatchEventType.SHOT -> null
            BatchEventType.FACEOFF -> {
                if (loserPlayerId != null) {
                    // The loser is looked up in the opposing roster, and the return leaves
                    // validate at once with this message.
                    val p = activeOpponentRoster.find { it.id == loserPlayerId }
                    if (p != null && p.rosterStatus == PlayerRosterStatus.SUSPENDED) {
                        return "Opposing player is suspended"
                    }
                }
                null
            }
        }
    }
}
