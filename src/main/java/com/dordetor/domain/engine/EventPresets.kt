/*
 * Offers fixed penalty presets for quick entry and proposes goal defaults from the current
 * GameState. The game-misconduct preset carries 0 minutes.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide

object EventPresets {
    val PENALTY_PRESETS = listOf(
        PenaltyPreset("Tripping (2m)", PenaltyKind.MINOR, "Tripping", 2),
        PenaltyPreset("Roughing (2m)", PenaltyKind.MINOR, "Roughing", 2),
        PenaltyPreset("Hooking (2m)", PenaltyKind.MINOR, "Hooking", 2),
        PenaltyPreset("Slashing (2m)", PenaltyKind.MINOR, "Slashing", 2),
        PenaltyPreset("Interference (2m)", PenaltyKind.MINOR, "Interference", 2),
        PenaltyPreset("High-Stick (4m)", PenaltyKind.DOUBLE_MINOR, "High Sticking", 4),
        PenaltyPreset("Fighting (5m)", PenaltyKind.MAJOR, "Fighting", 5),
        PenaltyPreset("Misconduct (10m)", PenaltyKind.MISCONDUCT, "Unsportsmanlike", 10),
        PenaltyPreset("Game Misc (GM)", PenaltyKind.GAME_MISCONDUCT, "Game Misconduct", 0)
    )

    fun determineDefaultStrength(state: GameState, scoringTeam: TeamSide): Strength {
        val teamPk = if (scoringTeam == TeamSide.HOME) state.homePkCount else state.awayPkCount
        val oppPk = if (scoringTeam == TeamSide.HOME) state.awayPkCount else state.homePkCount
        
        // The side with fewer PK counts is on the power play: for a HOME scorer, with homePkCount
        // 0 and awayPkCount 1, the result is POWER_PLAY, and equal counts give EVEN.
        return if (oppPk > teamPk) {
            Strength.POWER_PLAY
        } else if (teamPk > oppPk) {
            Strength.SHORT_HANDED
        } else {
            Strength.EVEN
        }
    }

    /**
     * Returns whatever GameState.goalieId gives for the side that conceded.
     */
    fun defaultGoalieAgainst(state: GameState, scoringTeam: TeamSide): String? {
        return state.goalieId(scoringTeam.opponent)
    }
}
