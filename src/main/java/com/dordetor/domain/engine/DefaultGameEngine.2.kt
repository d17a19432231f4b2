package com.dordetor.domain.engine

import com.dordetor.domain.model.ActivePenalty
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.EventPayload.*
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.Officials
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Signature
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.TeamStaff
import com.dordetor.domain.model.causesPk
import kotlin.math.abs

fun addToi(current: Map<String, Long>, goalieId: String?, deltaMs: Long): Map<String, Long> {
    // A missing goalie or a non-positive delta leaves the map unchanged; otherwise the delta is
    // added to the goalie's running total, starting from 0.
    if (goalieId == null || deltaMs <= 0L) return current
    return current + (goalieId to (current[goalieId] ?: 0L) + deltaMs)
}

fun reduceOrThrow(state: GameState, event: Event): GameState {
    // A final game rejects every event except Reopen.
    check(state.status != GameStatus.FINAL || event.payload is EventPayload.Reopen) {
        "Game is final"
    }
    return when (val p = event.payload) {
        is PeriodStart -> {
            // Any period number past the regulation count is overtime.
            val overtime = p.periodNumber > state.rules.periodCount
            state.copy(
                period = p.periodNumber,
                phase = if (overtime) GamePhase.OVERTIME else GamePhase.REGULATION,
                status = GameStatus.LIVE,
                clockRemainingMs = state.rules.clockForPeriod(p.periodNumber),
                clockRunning = false,
                events = state.events + event,
            )
        }

        is PeriodEnd -> state.copy(clockRunning = false, events = state.events + event)
        is ClockStart -> state.copy(
            clockRunning = state.clockRemainingMs > 0L,
            clockStartedAtMs = if (state.clockRemainingMs > 0L) System.currentTimeMillis() else null,
            events = state.events + event,
        )

        is ClockStop -> {
            // Delayed penalties are activated before the stop is recorded, so pending calls become
            // real penalties at the whoa-up.
            val started = state.startDelayedPenalties()
            started.copy(
                clockRunning = false,
                clockStartedAtMs = null,
                events = started.events + event,
            )
        }

        is ClockSet -> {
            // Negative clock values are clamped to zero.
            val newClock = p.clockMs.coerceAtLeast(0L)
            // Positive when the clock is set lower. Penalties lose the same time, clamped to
            // 0..durationMs, so setting the clock back up restores penalty time but never beyond
            // full length. E.g. 600000 to 570000 gives elapsed 30000, and a penalty at 60000 drops
            // to 30000.
            val elapsed = state.clockRemainingMs - newClock
            val newPen = if (elapsed != 0L && state.activePenalties.isNotEmpty()) {
                state.activePenalties.mapNotNull { pen ->
                    val rem = (pen.remainingMs - elapsed).coerceIn(0L, pen.durationMs)
                    // Penalties that run out through a clock correction are dropped instead of
                    // kept at zero.
                    if (rem <= 0L) null else pen.copy(remainingMs = rem)
                }
            } else {
                state.activePenalties
            }
            state.copy(
                clockRemainingMs = newClock,
                clockRunning = state.clockRunning && newClock > 0L,
                activePenalties = newPen,
                events = state.events + event,
            )
        }

        is Goal -> state.applyGoal(event, p)
        is Penalty -> state.applyPenalty(event, p)
        is PenaltyExpire -> state.copy(
            activePenalties = state.activePenalties.filterNot { it.eventId == p.penaltyEventId },
            events = state.events + event,
        )

        is Timeout -> state.applyTimeout(event, p)

        is GoalieChange -> when (p.team) {
            TeamSide.HOME -> state.copy(homeGoalieId = p.goalieId, events = state.events + event)
            TeamSide.AWAY -> state.copy(awayGoalieId = p.goalieId, events = state.events + event)
        }

        ShootoutStart -> state.copy(
            status = GameStatus.LIVE,
            phase = GamePhase.SHOOTOUT,
            clockRemainingMs = 0L,
            clockRunning = false,
            events = state.events + event,
        )

        is ShootoutAttempt -> {
            // Attempts before ShootoutStart throw and leave the state unchanged.
            check(state.phase == GamePhase.SHOOTOUT) { "Shootout has not started" }
            state.copy(
                homeShootoutGoals = state.homeShootoutGoals + if (p.team == TeamSide.HOME && p.scored) 1 else 0,
                awayShootoutGoals = state.awayShootoutGoals + if (p.team == TeamSide.AWAY && p.scored) 1 else 0,
                events = state.events + event,
            )
        }

        is Shot, is Faceoff -> state.copy(events = state.events + event)
        EndGame -> state.copy(status = GameStatus.IN_REVIEW, clockRunning = false, events = state.events + event)
        Finalize -> state.copy(status = GameStatus.FINAL, clockRunning = false, events = state.events + event)
        // Reopening returns to review, not to live play.
        Reopen -> state.copy(status = GameStatus.IN_REVIEW, clockRunning = false, events = state.events + event)
        is ImportScore -> state.copy(
            status = GameStatus.IN_REVIEW,
            clockRunning = false,
            homeScore = p.homeGoals.coerceAtLeast(0),
            awayScore = p.awayGoals.coerceAtLeast(0),
            events = state.events + event,
        )
        is SetOfficials -> state.copy(
            officials = Officials(p.referee, p.linesman1, p.linesman2, p.scorekeeper),
            events = state.events + event,
        )
        is SetStaff -> {
            val ts = TeamStaff(p.coach, p.assistant, p.trainer)
            when (p.team) {
                TeamSide.HOME -> state.copy(homeStaff = ts, events = state.events + event)
                TeamSide.AWAY -> state.copy(awayStaff = ts, events = state.events + event)
            }
        }
        is SetNote -> state.copy(note = p.text, events = state.events + event)
        is Sign -> {
            val sig = Signature(p.role, p.name, p.signedAtEpochMs, p.signatureData)
            // Replace any prior signature for this role.
            val without = state.signatures.filterNot { it.role == p.role }
            state.copy(signatures = without + sig, events = state.events + event)
        }
        is AddIncidentReport -> state.copy(
            incidentReports = state.incidentReports + p.report,
            events = state.events + event,
        )
        is SetRosterLock -> state.copy(rosterLocked = p.locked, events = state.events + event)
        is SetThreeStars -> state.copy(threeStars = p.threeStars, events = state.events + event)
        is SetBirthdayWish -> state.copy(birthdayWish = p.birthdayWish, events = state.events + event)
    }
}

private fun GameState.applyTimeout(event: Event, payload: Timeout): GameState {
    val remaining = timeoutsLeft(payload.team)
    // Throws when the team has no timeouts left; only the calling team's count drops by one.
    require(remaining > 0) { "No timeouts left for ${payload.team}" }
    val h = if (payload.team == TeamSide.HOME) remaining - 1 else homeTimeoutsLeft
    val a = if (payload.team == TeamSide.AWAY) remaining - 1 else awayTimeoutsLeft
    return copy(clockRunning = false, homeTimeoutsLeft = h, awayTimeoutsLeft = a, events = events + event)
}

private fun GameState.applyGoal(event: Event, payload: Goal): GameState {
    // A goal by the non-offending team cancels the opponent's delayed penalties when the rule is
    // on.
    val pens = if (rules.cancelDelayedPenaltyOnOpposingGoal) {
        activePenalties.filterNot { it.delayed && it.team == payload.team.opponent }
    } else {
        activePenalties
    }

    val newHome = homeScore + if (payload.team == TeamSide.HOME) 1 else 0
    val newAway = awayScore + if (payload.team == TeamSide.AWAY) 1 else 0
    // Mercy rule: running time once the goal difference is large enough in the last period.
    val mercyRunning = rules.mercyRuleGoalDiff > 0 &&
        abs(newHome - newAway) >= rules.mercyRuleGoalDiff &&
        period >= rules.periodCount

    return copy(
        homeScore = newHome,
        awayScore = newAway,
        activePenalties = pens,
        status = if (phase == GamePhase.OVERTIME && rules.suddenDeathOvertime) {
            // A sudden-death overtime goal ends play and moves the game to review.
            GameStatus.IN_REVIEW
        } else {
            status
        },
        clockRunning = if (mercyRunning || !rules.stopTime) clockRunning else false,
        events = events + event,
    ).washMinorIfNeeded(payload.team)
}

private fun GameState.washMinorIfNeeded(scoringTeam: TeamSide): GameState {
    if (!rules.minorWashedByGoal) return this
    // A goal only washes a penalty when the scoring team is on the power play, and then only the
    // penalized team's shortest remaining non-delayed PK minor.
    val onPowerPlay = if (scoringTeam == TeamSide.HOME) homeOnPowerPlay else awayOnPowerPlay
    if (!onPowerPlay) return this
    val penalizedTeam = scoringTeam.opponent
    val target = activePenalties
        .filter {
            it.team == penalizedTeam &&
                it.causesPk &&
                !it.delayed &&
                it.kind in setOf(PenaltyKind.MINOR, PenaltyKind.DOUBLE_MINOR, PenaltyKind.CUSTOM)
        }
        .minByOrNull { it.remainingMs }
        ?: return this
    // A double minor with more than two minutes left loses only the current two minutes, e.g.
    // 210000 ms remaining becomes 90000 ms; at two minutes or less the whole penalty is removed.
    val updated = if (target.kind == PenaltyKind.DOUBLE_MINOR && target.remainingMs > 2 * 60_000L) {
        activePenalties.map {
            if (it.eventId == target.eventId) it.copy(remainingMs = it.remainingMs - 2 * 60_000L) else it
        }
    } else {
        activePenalties.filterNot { it.eventId == target.eventId }
    }
    return copy(activePenalties = updated)
}

private fun GameState.applyPenalty(event: Event, payload: Penalty): GameState {
    val pending = payload.delayed && clockRunning
    // A delayed penalty called while the clock runs is pending and cannot cause a penalty kill
    // yet; startDelayedPenalties recomputes causesPk once the clock stops.
    var causesPk = payload.causesPk && !pending
    val pens = activePenalties.toMutableList()

    // Offsetting minors: if the rule is on, the new penalty is a MINOR that would
    // cause a penalty kill, and the opposing team has an active minor still at
    // full duration (just called), neither one creates a power play.
    if (rules.offsettingMinorsCancelPp && causesPk && payload.kind == PenaltyKind.MINOR) {
        // Full remaining duration means no clock time has passed since the mirror was called.
        val mirrorIndex = pens.indexOfFirst {
            it.team == payload.team.opponent && it.causesPk && !it.delayed &&
                it.kind == PenaltyKind.MINOR &&
                it.remainingMs == it.durationMs
        }
        if (mirrorIndex >= 0) {
            causesPk = false
            // Disarm the mirror.
            pens[mirrorIndex] = pens[mirrorIndex].copy(causesPk = false)
        }
    }

    // Zero-duration penalties are not tracked unless still pending.
    if (payload.durationMs > 0L || pending) {
        pens += ActivePenalty(
            eventId = event.id,
            team = payload.team,
            playerId = payload.playerId,
            kind = payload.kind,
            durationMs = payload.durationMs,
            remainingMs = payload.durationMs,
            causesPk = causesPk,
            delayed = pending,
            infraction = payload.infraction,
        )
    }

    return copy(
        clockRunning = if (rules.stopTime && !pending) false else clockRunning,
        activePenalties = pens,
        events = events + event,
    )
}

private fun GameState.startDelayedPenalties(): GameState {
    if (activePenalties.none { it.delayed }) return this
    var updated = activePenalties.map {
        if (!it.delayed) it else it.copy(
            delayed = false,
            causesPk = causesPk(it.kind, rules),
        )
    }

    // Minors that just became active here — cancel offsetting pairs at activation.
    if (rules.offsettingMinorsCancelPp) {
        // Pairs are taken in list order across all PK-causing minors, not only those activated
        // here. With two home and one away, one of each is disarmed and the other home minor still
        // causes a penalty kill.
        val homeMinors = updated.filter { it.team == TeamSide.HOME && it.kind == PenaltyKind.MINOR && it.causesPk }
        val awayMinors = updated.filter { it.team == TeamSide.AWAY && it.kind == PenaltyKind.MINOR && it.causesPk }
        val pairs = minOf(homeMinors.size, awayMinors.size)
        if (pairs > 0) {
            val cancel = homeMinors.take(pairs).map { it.eventId }.toSet() +
                awayMinors.take(pairs).map { it.eventId }.toSet()
            updated = updated.map {
                if (it.eventId in cancel) it.copy(causesPk = false) else it
            }
        }
    }
    return copy(activePenalties = updated)
}
