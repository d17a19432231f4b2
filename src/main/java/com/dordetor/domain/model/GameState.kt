package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * The materialized state of a game.
 */
@Serializable
data class GameState(
    val status: GameStatus = GameStatus.SCHEDULED,
    val phase: GamePhase = GamePhase.REGULATION,
    /** Current period number; 0 before the first period. */
    val period: Int = 0,

    // --- game clock -----------------------------------------------------
    /** Remaining ms on the period clock at the moment the clock was last synced. */
    val clockRemainingMs: Long,
    val clockRunning: Boolean = false,
    /** Epoch ms of the last clock sync, or null if never synced. */
    val clockLastSyncedEpochMs: Long? = null,

    // --- score ----------------------------------------------------------
    val homeScore: Int = 0,
    val awayScore: Int = 0,
    val homeShootoutGoals: Int = 0,
    val awayShootoutGoals: Int = 0,

    // --- timeouts -------------------------------------------------------
    val homeTimeoutsLeft: Int,
    val awayTimeoutsLeft: Int,

    // --- penalties ------------------------------------------------------
    val activePenalties: List<ActivePenalty> = emptyList(),

    // --- goalies --------------------------------------------------------
    /** Playing goalie for each side. Null = goal is pulled (empty net). */
    val homeGoalieId: String? = null,
    val awayGoalieId: String? = null,
    /** Time-on-ice per goalie per side, in ms. */
    val homeGoalieToiMs: Map<String, Long> = emptyMap(),
    val awayGoalieToiMs: Map<String, Long> = emptyMap(),

    // --- sheet metadata -------------------------------------------------
    val officials: Officials = Officials(),
    val homeStaff: TeamStaff = TeamStaff(),
    val awayStaff: TeamStaff = TeamStaff(),
    val notes: String = "",
    val signatures: List<Signature> = emptyList(),
    val incidentReports: List<IncidentReport> = emptyList(),
    val threeStars: ThreeStarsOfTheGame = ThreeStarsOfTheGame(),
    val birthdayWish: BirthdayWishConfig = BirthdayWishConfig(),
    /** True when the roster can no longer be edited. */
    val rosterLocked: Boolean = false,

    // --- rules ----------------------------------------------------------
    val rules: RulePack,

    val events: List<Event> = emptyList(),
) {
    /**
     * Delayed penalties and ones that do not cause a penalty kill are left out of the count.
     */
    val homePkCount: Int get() = activePenalties.count { it.team == TeamSide.HOME && it.causesPk && !it.delayed }
    val awayPkCount: Int get() = activePenalties.count { it.team == TeamSide.AWAY && it.causesPk && !it.delayed }

    /**
     * The floor of 3 applies after adding the extra attacker. Example: 2 penalties plus a pulled
     * goalie gives 5 - 2 + 1 = 4, while 3 penalties gives 2, which is raised to 3.
     */
    val homeSkaters: Int get() = (5 - homePkCount + if (hasExtraAttacker(TeamSide.HOME)) 1 else 0).coerceAtLeast(3)
    val awaySkaters: Int get() = (5 - awayPkCount + if (hasExtraAttacker(TeamSide.AWAY)) 1 else 0).coerceAtLeast(3)

    /**
     * Only the difference in counts matters, so 2 against 1 is still a power play and equal counts
     * are even.
     */
    val homeOnPowerPlay: Boolean get() = awayPkCount > homePkCount
    val awayOnPowerPlay: Boolean get() = homePkCount > awayPkCount

    fun goalieId(side: TeamSide): String? = if (side == TeamSide.HOME) homeGoalieId else awayGoalieId
    fun isGoaliePulled(side: TeamSide): Boolean = goalieId(side) == null
    /** A pulled goalie counts as an extra attacker. */
    fun hasExtraAttacker(side: TeamSide): Boolean = isGoaliePulled(side)
    fun timeoutsLeft(side: TeamSide): Int = if (side == TeamSide.HOME) homeTimeoutsLeft else awayTimeoutsLeft
    fun score(side: TeamSide): Int = if (side == TeamSide.HOME) homeScore else awayScore

    /**
     * The shootout winner, or null while undecided. The shootout is decided when a team leads
     * after both have taken the same number of attempts (at least 3 each), or once the game is
     * closed (IN_REVIEW/FINAL).
     */
    val shootoutWinner: TeamSide?
        get() {
            // A tied shootout tally is never decided, even once the game is in review or final.
            if (homeShootoutGoals == awayShootoutGoals) return null
            // Undone attempts do not count toward the per-team attempt totals.
            val attempts = events.asSequence().filter { !it.undone }
                .mapNotNull { it.payload as? EventPayload.ShootoutAttempt }
            val hAtt = attempts.count { it.team == TeamSide.HOME }
            val aAtt = attempts.count { it.team == TeamSide.AWAY }
            // Example: 3 attempts each with goals 2–1 decides for HOME, while 3 home and 2 away
            // attempts stays undecided.
            val sequenceComplete = hAtt == aAtt && hAtt >= 3 && aAtt >= 3
            val review = status == GameStatus.IN_REVIEW || status == GameStatus.FINAL
            // In review or final, any goal lead decides regardless of how many attempts were
            // taken.
            if (!sequenceComplete && !review) return null
            return if (homeShootoutGoals > awayShootoutGoals) TeamSide.HOME else TeamSide.AWAY
        }

    /** Score including one point for the shootout winner. */
    val displayHomeScore: Int get() = homeScore + if (shootoutWinner == TeamSide.HOME) 1 else 0
    val displayAwayScore: Int get() = awayScore + if (shootoutWinner == TeamSide.AWAY) 1 else 0

    /**
     * Shootout and overtime labels take precedence over the period number.
     */
    val periodLabel: String get() = when {
        phase == GamePhase.SHOOTOUT -> "SO"
        phase == GamePhase.OVERTIME -> "OT"
        period <= 0 -> "—"
        else -> "P$period"
    }

    fun strengthFor(team: TeamSide): Strength = when {
        team == TeamSide.HOME && homeOnPowerPlay -> Strength.POWER_PLAY
        team == TeamSide.AWAY && awayOnPowerPlay -> Strength.POWER_PLAY
        team == TeamSide.HOME && awayOnPowerPlay -> Strength.SHORT_HANDED
        team == TeamSide.AWAY && homeOnPowerPlay -> Strength.SHORT_HANDED
        else -> Strength.EVEN
    }

    /** Active penalties shown for the team, limited to the rule pack's display slots. */
    fun displayPenalties(side: TeamSide): List<ActivePenalty> =
        activePenalties.filter { it.team == side && !it.delayed && it.durationMs > 0 }
            .take(rules.penaltyDisplaySlots)

    companion object {
        // The clock starts full and unsynced, and a null goalie from the game means the net starts
        // empty.
        fun initial(game: Game): GameState = GameState(
            status = GameStatus.SCHEDULED,
            period = 0,
            clockRemainingMs = game.rules.periodLengthMs,
            clockRunning = false,
            homeScore = 0,
            awayScore = 0,
            homeShootoutGoals = 0,
            awayShootoutGoals = 0,
            homeTimeoutsLeft = game.rules.timeoutsPerTeam,
            awayTimeoutsLeft = game.rules.timeoutsPerTeam,
            homeGoalieId = game.homeGoalieId,
            awayGoalieId = game.awayGoalieId,
            rosterLocked = false,
            rules = game.rules,
        )
    }
}
