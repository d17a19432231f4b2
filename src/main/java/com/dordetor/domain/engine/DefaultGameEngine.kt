/*
 * Runs a hockey game as an event log: apply stamps each event and folds it into the current
 * GameState through reduceOrThrow, which delegates goals, penalties and timeouts to private
 * GameState helpers. Undo, redo, edit and delete never reverse an event directly. They set or
 * clear the undone flag, or swap a payload, then replay every live event from a seed state built
 * from the Game. After replaying, they restore the clock, goalie time on ice and penalty
 * remainders from a snapshot taken before the change. tick counts the clock and penalties down and
 * appends auto-expiry events, and every accepted change replaces current and pushes it to the
 * scoreboard.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.board.ScoreboardDriver
import com.dordetor.domain.model.ActivePenalty
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.EventPayload.*
import com.dordetor.domain.model.Game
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

/**
 * In-memory [GameEngine].
 * Keeps a [GameState] in-process, appends [Event]s, and re-reduces from the
 * initial state of the [Game] on undo, redo and edits.
 */
class DefaultGameEngine(
    game: Game,
    initialState: GameState = GameState.initial(game),
    /** Optional virtual scoreboard; pushed after every accepted mutation. */
    private val scoreboard: ScoreboardDriver = FakeScoreboardDriver(),
) : GameEngine {
    /**
     * Every replay starts here, so an initialState passed to the constructor only affects the
     * state before the first undo, redo, edit or delete.
     */
    private val seed = GameState.initial(game)
    /**
     * The engine's only mutable state. Every successful mutation replaces it whole and then pushes
     * it to the scoreboard.
     */
    private var current: GameState = initialState

    override fun state(): GameState = current

    override fun apply(event: Event): Result<GameState> {
        // The sequence counts only live events; for example, five logged events with two undone
        // give seq 4.
        val live = current.events.filterNot { it.undone }
        val seq = live.size + 1
        // Stamp sequence number, period and clock position into the event.
        val stamped = event.copy(
            sequence = seq,
            period = when (val p = event.payload) {
                is EventPayload.PeriodStart -> p.periodNumber
                else -> current.period
            },
            clockRemainingMs = current.clockRemainingMs,
        )
        // A check or require failure inside the reducer becomes a failed Result, and current stays
        // unchanged.
        val result = runCatching {
            // If anything was undone, reduce on top of the live events only.
            val base = if (current.events.any { it.undone }) current.copy(events = live) else current
            reduceOrThrow(base, stamped)
        }
        if (result.isSuccess) {
            current = result.getOrThrow()
            scoreboard.push(current)
        }
        return result
    }

    /**
     * Entries marked undone by deleteEvent are not counted, since only live events can be undone.
     */
    override fun canUndo(): Boolean = current.events.any { !it.undone }
    /** A redo slot exists iff some [Event] is marked [Event.undone]. */
    override fun canRedo(): Boolean = current.events.any { it.undone }

    override fun redoLast(): Result<GameState> {
        // This takes the earliest undone entry, which after consecutive undos is the last one
        // undone: undoing C and then B in [A, B, C] leaves B to be redone first. Entries marked by
        // deleteEvent are candidates too.
        val redoIdx = current.events.indexOfFirst { it.undone }
        if (redoIdx < 0) {
            return Result.failure(IllegalStateException("Nothing to redo"))
        }
        val redonePayload = current.events[redoIdx].payload
        val flipped = current.events.mapIndexed { i, e ->
            if (i == redoIdx) e.copy(undone = false) else e
        }
        // Remaining penalty time is keyed by eventId, so a replay, which restarts penalties at
        // full duration, can be wound back to the live remainders.
        val penaltySnapshot = current.activePenalties.associate { it.eventId to it.remainingMs }
        val clockSnapshot = current.clockRemainingMs
        val runningSnapshot = current.clockRunning

        val result = runCatching {
            val replayStart = seed.copy(activePenalties = emptyList(), events = emptyList())
            var st = replayStart
            for (e in flipped.filterNot { it.undone }) {
                st = reduceOrThrow(st, e)
            }
            // Redoing a clock or period event takes the clock from the replay; any other event
            // keeps the live clock and running flag.
            val preserveClock = redonePayload !is EventPayload.ClockStart &&
                redonePayload !is EventPayload.ClockStop &&
                redonePayload !is EventPayload.ClockSet &&
                redonePayload !is EventPayload.PeriodStart &&
                redonePayload !is EventPayload.PeriodEnd
            st.copy(
                clockRemainingMs = if (preserveClock) clockSnapshot else st.clockRemainingMs,
                clockRunning = if (preserveClock) runningSnapshot else st.clockRunning,
                activePenalties = st.activePenalties.map { p ->
                    penaltySnapshot[p.eventId]?.let { p.copy(remainingMs = it) } ?: p
                },
                // Goalie TOI follows the clock: kept when the clock is preserved.
                homeGoalieToiMs = if (preserveClock) current.homeGoalieToiMs else st.homeGoalieToiMs,
                awayGoalieToiMs = if (preserveClock) current.awayGoalieToiMs else st.awayGoalieToiMs,
                events = flipped,
            )
        }
        if (result.isSuccess) {
            current = result.getOrThrow()
            scoreboard.push(current)
        }
        return result
    }

    override fun undoLast(): Result<GameState> {
        // Undo takes the last live entry, whether it was appended by apply or by tick's
        // auto-expiry.
        val undoable = current.events.indexOfLast { !it.undone }
        if (undoable < 0) {
            return Result.failure(IllegalStateException("Nothing to undo"))
        }
        val penaltySnapshot = current.activePenalties.associate { it.eventId to it.remainingMs }
        val clockSnapshot = current.clockRemainingMs
        val runningSnapshot = current.clockRunning
        // Only these payloads let the replayed clock win; undoing, for example, a Goal leaves
        // clock, running flag and goalie TOI as they are now.
        val undoneIsClockOrPeriodMutation = when (current.events[undoable].payload) {
            is EventPayload.ClockStart,
            is EventPayload.ClockStop,
            is EventPayload.ClockSet,
            is EventPayload.PeriodStart,
            is EventPayload.PeriodEnd,
            -> true
            else -> false
        }
        // Marking the entry undone instead of removing it is what gives canRedo and redoLast their
        // slot.
        val flipped = current.events.mapIndexed { i, e ->
            if (i == undoable) e.copy(undone = true) else e
        }

        // Replay only non-undone events, preserving clock and penalties where needed.
        var st = seed.copy(activePenalties = emptyList(), events = emptyList())
        // Unlike redo and replayEvents, this replay is not wrapped in runCatching, so a reducer
        // exception propagates to the caller instead of becoming a failed Result.
        for (e in flipped.filterNot { it.undone }) {
            st = reduceOrThrow(st, e)
        }
        val preserveClock = !undoneIsClockOrPeriodMutation
        val restored = st.copy(
            clockRemainingMs = if (preserveClock) clockSnapshot else st.clockRemainingMs,
            clockRunning = if (preserveClock) runningSnapshot else st.clockRunning,
            activePenalties = st.activePenalties.map { p ->
                penaltySnapshot[p.eventId]?.let { p.copy(remainingMs = it) }
                    ?: if (current.events[undoable].id == "expire-${p.eventId}") p.copy(remainingMs = 0L) else p
            },
            // Goalie TOI follows the clock: kept when the clock is preserved.
            homeGoalieToiMs = if (preserveClock) current.homeGoalieToiMs else st.homeGoalieToiMs,
            awayGoalieToiMs = if (preserveClock) current.awayGoalieToiMs else st.awayGoalieToiMs,
            events = flipped,
        )
        current = restored
        scoreboard.push(current)
        return Result.success(current)
    }

    override fun updateEvent(eventId: String, newPayload: EventPayload): Result<GameState> {
        if (current.status == GameStatus.FINAL) {
            return Result.failure(IllegalStateException("Game is final; events cannot be modified"))
        }
        // Matching is by id over all entries, undone ones included.
        val targetIdx = current.events.indexOfFirst { it.id == eventId }
        if (targetIdx < 0) {
            return Result.failure(IllegalArgumentException("Event not found: $eventId"))
        }
        // Only the payload is swapped, so the edited event keeps its original sequence, period and
        // clock stamp.
        val updated = current.events.mapIndexed { i, e ->
            if (i == targetIdx) e.copy(payload = newPayload) else e
        }

        // The status check above uses the current status, and the replay can still fail if the
        // edit makes any event invalid, for example a ShootoutAttempt before ShootoutStart.
        return replayEvents(updated)
    }

    override fun deleteEvent(eventId: String): Result<GameState> {
        if (current.status == GameStatus.FINAL) {
            return Result.failure(IllegalStateException("Game is final; events cannot be deleted"))
        }
        val targetIdx = current.events.indexOfFirst { it.id == eventId }
        if (targetIdx < 0) {
            return Result.failure(IllegalArgumentException("Event not found: $eventId"))
        }

        // Deletion reuses the undone flag, so the event stays in the log, canRedo turns true, and
        // redoLast can bring it back.
        val updated = current.events.mapIndexed { i, e ->
            if (i == targetIdx) e.copy(undone = true) else e
        }

        return replayEvents(updated)
    }

    /**
     * Unlike undo and redo, this always keeps the pre-edit clock, running flag and goalie TOI,
     * even when the edited or deleted event is a clock or period event.
     */
    private fun replayEvents(updatedEvents: List<Event>): Result<GameState> {
        val penaltySnapshot = current.activePenalties.associate { it.eventId to it.remainingMs }
        val clockSnapshot = current.clockRemainingMs
        val runningSnapshot = current.clockRunning

        val result = runCatching {
            // Replay from seed with updated events, then restore the current clock
            var st = seed.copy(
                activePenalties = emptyList(),
                events = emptyList(),
            )
            for (e in updatedEvents.filterNot { it.undone }) {
                st = reduceOrThrow(st, e)
            }
            // Restore clock (don't reset to period initial)
            st.copy(
                clockRemainingMs = clockSnapshot,
                clockRunning = runningSnapshot,
                activePenalties = st.activePenalties.map { p ->
                    penaltySnapshot[p.eventId]?.let { p.copy(remainingMs = it) } ?: p
                },
                // Keep current TOI totals.
                homeGoalieToiMs = current.homeGoalieToiMs,
                awayGoalieToiMs = current.awayGoalieToiMs,
                events = updatedEvents,
            )
        }
        if (result.isSuccess) {
            current = result.getOrThrow()
            scoreboard.push(current)
        }
        return result
    }

    /**
     * Advance the game clock by deltaMs milliseconds.
     * Decrements running penalties and auto-expires them at 0 (creates PenaltyExpire event).
     * Only ticks if deltaMs is positive and the clock is currently running; no-op otherwise.
     */
    override fun tick(deltaMs: Long) {
        // A stopped clock also means penalties do not count down.
        if (deltaMs <= 0 || !current.clockRunning) return

        // The step is capped at what is left on the clock; for example, 1500 ms remaining and a
        // 2000 ms tick apply 1500 ms, which stops the clock at 0.
        val appliedDelta = minOf(deltaMs, current.clockRemainingMs)
        val nextClock = (current.clockRemainingMs - appliedDelta).coerceAtLeast(0L)

        // Decrement all running penalties
        val nextPenalties = current.activePenalties.map { p ->
            if (p.delayed || p.durationMs <= 0L) {
                p
            } else {
                p.copy(remainingMs = (p.remainingMs - appliedDelta).coerceAtLeast(0L))
            }
        }

        // Collect penalties to auto-expire (remainingMs == 0)
        val expireTargets = nextPenalties
            .filter { !it.delayed && it.durationMs > 0L && it.remainingMs == 0L }
            .map { it.eventId }
            .toSet()

        // Apply clock and penalty ticks to state FIRST, before auto-expiring
        current = current.copy(
            clockRemainingMs = nextClock,
            clockRunning = nextClock > 0 && current.clockRunning,
            clockLastSyncedEpochMs = if (nextClock > 0 && current.clockRunning) System.currentTimeMillis() else null,
            activePenalties = nextPenalties.filterNot { it.eventId in expireTargets },
            // Credit elapsed in-game time to whichever goalies are in net (TOI).
            homeGoalieToiMs = addToi(current.homeGoalieToiMs, current.homeGoalieId, appliedDelta),
            awayGoalieToiMs = addToi(current.awayGoalieToiMs, current.awayGoalieId, appliedDelta),
        )

        // Pushed only in this branch, because in the expiry path each apply call pushes the state
        // itself.
        if (expireTargets.isEmpty()) {
            scoreboard.push(current)
            return
        }

        // Auto-expire penalties (creates PenaltyExpire events)
        for (eventId in expireTargets) {
            // The id pattern "expire-<penalty event id>" is what undoLast matches when it restores
            // an expired penalty at 0 ms.
            val expireEvent = Event(
                id = "expire-$eventId",
                payload = EventPayload.PenaltyExpire(eventId),
            )
            // The Result is ignored. Because apply discards undone entries, an auto-expiry while
            // any undo is pending clears the redo slot.
            apply(expireEvent)
        }
    }
}

/**
 * Credits delta to one goalie's running total; for example, {"g1": 1000} plus 500 ms for g1 gives
 * {"g1": 1500}.
 */
fun addToi(current: Map<String, Long>, goalieId: String?, deltaMs: Long): Map<String, Long> {
    // No goalie in net or a non-positive delta leaves the map unchanged.
    if (goalieId == null || deltaMs <= 0L) return current
    return current + (goalieId to (current[goalieId] ?: 0L) + deltaMs)
}

/**
 * Pure fold of one event into a state. Every branch appends the event to state.events, and
 * failures surface as exceptions from check or require.
 */
fun reduceOrThrow(state: GameState, event: Event): GameState {
    // Once FINAL, only Reopen is accepted; any other payload throws IllegalStateException.
    check(state.status != GameStatus.FINAL || event.payload is EventPayload.Reopen) {
        "Game is final"
    }
    // Because this when is an expression with no else branch, each new EventPayload subtype needs
    // its own branch here.
    return when (val p = event.payload) {
        is PeriodStart -> {
            // Periods beyond the regulation count are overtime; with periodCount 3, period 4 is
            // OVERTIME.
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
            clockLastSyncedEpochMs = if (state.clockRemainingMs > 0L) System.currentTimeMillis() else null,
            events = state.events + event,
        )

        is ClockStop -> {
            // A stoppage is when delayed penalties start, so they are activated before the clock
            // is marked stopped.
            val started = state.startDelayedPenalties()
            started.copy(
                clockRunning = false,
                clockLastSyncedEpochMs = null,
                events = started.events + event,
            )
        }

        is ClockSet -> {
            val newClock = p.clockMs.coerceAtLeast(0L)
            // Positive when the clock is set lower. Non-pending penalties lose the same time, clamped to
            // 0..durationMs, so setting the clock back up restores penalty time but never beyond
            // full length. E.g. 600000 to 570000 gives elapsed 30000, and a penalty at 60000 drops
            // to 30000.
            val elapsed = state.clockRemainingMs - newClock
            // Setting the clock higher makes elapsed negative, which adds penalty time back.
            // Penalties that reach 0 are dropped here without a PenaltyExpire event.
            val newPen = if (elapsed != 0L && state.activePenalties.isNotEmpty()) {
                state.activePenalties.mapNotNull { pen ->
                    if (pen.delayed) return@mapNotNull pen
                    val rem = (pen.remainingMs - elapsed).coerceIn(0L, pen.durationMs)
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
            // The goalie id written here is the key tick later uses to credit time on ice.
            TeamSide.HOME -> state.copy(homeGoalieId = p.goalieId, events = state.events + event)
            TeamSide.AWAY -> state.copy(awayGoalieId = p.goalieId, events = state.events + event)
        }

        // A shootout has no game clock, so the clock is zeroed and stopped, and ShootoutAttempt
        // branches become legal.
        ShootoutStart -> state.copy(
            status = GameStatus.LIVE,
            phase = GamePhase.SHOOTOUT,
            clockRemainingMs = 0L,
            clockRunning = false,
            events = state.events + event,
        )

        is ShootoutAttempt -> {
            // Attempts before ShootoutStart throw, failing apply or the whole replay.
            check(state.phase == GamePhase.SHOOTOUT) { "Shootout has not started" }
            state.copy(
                homeShootoutGoals = state.homeShootoutGoals + if (p.team == TeamSide.HOME && p.scored) 1 else 0,
                awayShootoutGoals = state.awayShootoutGoals + if (p.team == TeamSide.AWAY && p.scored) 1 else 0,
                events = state.events + event,
            )
        }

        is Shot, is Faceoff -> state.copy(events = state.events + event)
        // Ending the game moves it to review rather than final; only Finalize sets FINAL.
        EndGame -> state.copy(status = GameStatus.IN_REVIEW, clockRunning = false, events = state.events + event)
        Finalize -> state.copy(status = GameStatus.FINAL, clockRunning = false, events = state.events + event)
        // Reopen is the one payload accepted on a FINAL state and returns the game to review.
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
        is SetNote -> state.copy(notes = p.text, events = state.events + event)
        is Sign -> {
            // Each role keeps at most one signature, and re-signing moves it to the end of the
            // list.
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
    // When none are left, require throws IllegalArgumentException, so apply returns a failure.
    val remaining = timeoutsLeft(payload.team)
    require(remaining > 0) { "No timeouts left for ${payload.team}" }
    // Only the calling team's count drops; for example, home at 1 goes to 0 and away is unchanged.
    val h = if (payload.team == TeamSide.HOME) remaining - 1 else homeTimeoutsLeft
    val a = if (payload.team == TeamSide.AWAY) remaining - 1 else awayTimeoutsLeft
    // A timeout always stops the clock.
    return copy(clockRunning = false, homeTimeoutsLeft = h, awayTimeoutsLeft = a, events = events + event)
}

private fun GameState.applyGoal(event: Event, payload: Goal): GameState {
    // When the team that did not commit the penalty scores, the opponent's pending delayed
    // penalties are dropped if the rule is on.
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
            GameStatus.IN_REVIEW
        } else {
            status
        },
        clockRunning = if ((mercyRunning || !rules.stopTime) &&
            !(phase == GamePhase.OVERTIME && rules.suddenDeathOvertime)
        ) clockRunning else false,
        events = events + event,
    ).washMinorIfNeeded(payload.team)
}

/**
 * Called on the state after the goal, so delayed penalties cancelled there are no longer
 * candidates.
 */
private fun GameState.washMinorIfNeeded(scoringTeam: TeamSide): GameState {
    if (!rules.minorWashedByGoal) return this
    val onPowerPlay = if (scoringTeam == TeamSide.HOME) homeOnPowerPlay else awayOnPowerPlay
    if (!onPowerPlay) return this
    val penalizedTeam = scoringTeam.opponent
    val target = activePenalties
        .filter {
            // The penalty closest to ending is washed, among the penalized team's active,
            // power-play-causing minors, double minors and custom penalties.
            it.team == penalizedTeam &&
                it.causesPk &&
                !it.delayed &&
                it.kind in setOf(PenaltyKind.MINOR, PenaltyKind.DOUBLE_MINOR, PenaltyKind.CUSTOM)
        }
        .minByOrNull { it.remainingMs }
        ?: return this
    // A double minor with more than two minutes left loses only the current minor, e.g.
    // 210000 ms remaining becomes 120000 ms; at two minutes or less the whole penalty is removed.
    val updated = if (target.kind == PenaltyKind.DOUBLE_MINOR && target.remainingMs > 2 * 60_000L) {
        activePenalties.map {
            if (it.eventId == target.eventId) it.copy(remainingMs = 2 * 60_000L) else it
        }
    } else {
        activePenalties.filterNot { it.eventId == target.eventId }
    }
    return copy(activePenalties = updated)
}

private fun GameState.applyPenalty(event: Event, payload: Penalty): GameState {
    // The delayed flag only matters while the clock runs; with the clock stopped, the penalty
    // starts at once.
    val pending = payload.delayed && clockRunning
    // A pending penalty does not count toward the kill until startDelayedPenalties recomputes
    // causesPk from its kind.
    var causesPk = payload.causesPk && !pending
    val pens = activePenalties.toMutableList()

    // Offsetting minors: if the rule is on, the new penalty is a MINOR that would
    // cause a penalty kill, and the opposing team has an active minor still at
    // full duration (just called), neither one creates a power play.
    if (rules.offsettingMinorsCancelPp && causesPk && payload.kind == PenaltyKind.MINOR) {
        // Only the first matching opposing minor is paired.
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

    // A zero-duration penalty called with the clock stopped is only logged. A pending
    // zero-duration entry is kept, but tick never counts it down or expires it.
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
    // Most ClockStop events return here unchanged.
    if (activePenalties.none { it.delayed }) return this
    var updated = activePenalties.map {
        // Activated penalties start at their existing remainingMs, which was never decremented
        // while they were delayed.
        if (!it.delayed) it else it.copy(
            delayed = false,
            causesPk = it.kind.causesPk(rules),
        )
    }

    // Minors that just became active here — cancel offsetting pairs at activation.
    if (rules.offsettingMinorsCancelPp) {
        // Pairing considers every power-play-causing minor, including ones already running, and
        // takes them in list order.
        val homeMinors = updated.filter { it.team == TeamSide.HOME && it.kind == PenaltyKind.MINOR && it.causesPk }
        val awayMinors = updated.filter { it.team == TeamSide.AWAY && it.kind == PenaltyKind.MINOR && it.causesPk }
        // For example, two home minors and one away minor give one pair, so the first home minor
        // and the away minor stop causing a kill.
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
