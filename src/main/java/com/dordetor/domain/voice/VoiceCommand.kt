/*
 * Defines a closed set of game-event commands, each carrying its team side and optional jersey
 * numbers, so a `when` over the sealed interface can be checked for exhaustiveness.
 */
package com.dordetor.domain.voice

import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide

/**
 * Structured interpretation of an utterance.
 */
sealed interface VoiceCommand {
    /**
     * Scorer and both assists default to null when not supplied; emptyNet defaults to false.
     */
    data class Goal(
        val team: TeamSide,
        val scorerNumber: Int? = null,
        val assist1Number: Int? = null,
        val assist2Number: Int? = null,
        val emptyNet: Boolean = false
    ) : VoiceCommand

    /**
     * A shot built without an outcome counts as ON_GOAL.
     */
    data class Shot(
        val team: TeamSide,
        val shooterNumber: Int? = null,
        val outcome: ShotOutcome = ShotOutcome.ON_GOAL
    ) : VoiceCommand
    data class Faceoff(
        val team: TeamSide,
        val winnerNumber: Int? = null,
        val loserNumber: Int? = null
    ) : VoiceCommand

    data class Timeout(val team: TeamSide) : VoiceCommand

    /**
     * Kind is required, while player, infraction and customMinutes are optional, with
     * customMinutes defaulting to 0.
     */
    data class Penalty(
        val team: TeamSide,
        val kind: PenaltyKind,
        val playerNumber: Int? = null,
        val infraction: String? = null,
        val customMinutes: Int = 0
    ) : VoiceCommand

    data class GoalieChange(
        val team: TeamSide,
        val goalieNumber: Int
    ) : VoiceCommand

    data class GoaliePull(
        val team: TeamSide,
        val pulled: Boolean
    ) : VoiceCommand

    /**
     * Unlike Goal, this carries no team and requires the scorer; assists stay optional.
     */
    data class UpdateLastGoal(
        val scorerNumber: Int,
        val assist1Number: Int? = null,
        val assist2Number: Int? = null
    ) : VoiceCommand

    /**
     * Commands without arguments are data objects: each is a single instance with a readable
     * toString.
     */
    data object StartWarmup : VoiceCommand

    data object StartPeriod : VoiceCommand

    data object EndPeriod : VoiceCommand

    data object StartOvertime : VoiceCommand

    data object StartShootout : VoiceCommand

    data object StartIntermission : VoiceCommand

    data object EndGame : VoiceCommand

    data class RemoveShot(val team: TeamSide) : VoiceCommand

    data object Undo : VoiceCommand

    data object Redo : VoiceCommand

    data object StartClock : VoiceCommand

    data object StopClock : VoiceCommand

    data object PlayBuzzer : VoiceCommand

    data object PlayHorn : VoiceCommand

    data class SetClock(val remainingMs: Long) : VoiceCommand
}
