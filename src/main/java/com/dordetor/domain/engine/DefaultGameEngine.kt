package com.dordetor.domain.engine

import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.board.ScoreboardDriver
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus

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
    private val seed = GameState.initial(game)
    private var current: GameState = initialState

    override fun state(): GameState = current

    override fun apply(event: Event): Result<GameState> {
        val live = current.events.filterNot { it.undone }
        // Numbering counts only live events, so with five events of which two are undone the next
        // event gets seq 4. Undone entries never consume a number.
        val seq = live.size + 1
        // Stamp sequence number, period and clock position into the event.
        val stamped = event.copy(
            seq = seq,
            period = when (val p = event.payload) {
                is EventPayload.PeriodStart -> p.periodNumber
                else -> current.period
            },
            clockMs = current.clockRemainingMs,
        )
        val result = runCatching {
            // If anything was undone, reduce on top of the live events only.
            val base = if (current.events.any { it.undone }) current.copy(events = live) else current
            // Undone events are left out of the base, so a new event drops any pending redo. On
            // failure, current and the scoreboard stay as they were.
            reduceOrThrow(base, stamped)
        }
        if (result.isSuccess) {
            current = result.getOrThrow()
            scoreboard.push(current)
        }
        return result
    }

    override fun canUndo(): Boolean = current.events.any { !it.undone }
    /** A redo slot exists iff some [Event] is marked [Event.undone]. */
    override fun canRedo(): Boolean = current.events.any { it.undone }

    override fun redoLast(): Result<GameState> {
        // Redo takes the earliest undone entry. Undo marks the latest live one, so after undoing C
        // and then B, B comes back before C. Events marked by deleteEvent are picked up here too.
        val redoIdx = current.events.indexOfFirst { it.undone }
        if (redoIdx < 0) {
            return Result.failure(IllegalStateException("Nothing to redo"))
        }
        val redonePayload = current.events[redoIdx].payload
        val flipped = current.events.mapIndexed { i, e ->
            if (i == redoIdx) e.copy(undone = false) else e
        }
        // tick moves the clock and penalty timers without recording events, so a replay from seed
        // cannot rebuild them. The snapshots, keyed by penalty eventId, carry the ticked values
        // over. Penalties absent from the snapshot keep whatever the replay gives them.
        val penaltySnapshot = current.activePenalties.associate { it.eventId to it.remainingMs }
        val clockSnapshot = current.clockRemainingMs
        val runningSnapshot = current.clockRunning

        val result = runCatching {
            val replayStart = seed.copy(activePenalties = emptyList(), events = emptyList())
            var st = replayStart
            for (e in flipped.filterNot { it.undone }) {
                st = reduceOrThrow(st, e)
            }
            // The replayed clock and goalie TOI win only when the redone event itself set the
            // clock or the period.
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
        // Undo marks the latest live event. It stays in the list so redoLast can flip it back.
        val undoable = current.events.indexOfLast { !it.undone }
        if (undoable < 0) {
            return Result.failure(IllegalStateException("Nothing to undo"))
        }
        val penaltySnapshot = current.activePenalties.associate { it.eventId to it.remainingMs }
        val clockSnapshot = current.clockRemainingMs
        val runningSnapshot = current.clockRunning
        val undoneIsClockOrPeriodMutation = when (current.events[undoable].payload) {
            is EventPayload.ClockStart,
            is EventPayload.ClockStop,
            is EventPayload.ClockSet,
            is EventPayload.PeriodStart,
            is EventPayload.PeriodEnd,
            -> true
            else -> false
        }
        val flipped = current.events.mapIndexed { i, e ->
            if (i == undoable) e.copy(undone = true) else e
        }

        // Replay only non-undone events, preserving clock and penalties where needed.
        var st = seed.copy(activePenalties = emptyList(), events = emptyList())
        // This replay is not inside runCatching, so a reducer exception propagates out of
        // undoLast. current is left unchanged because it is assigned only after the loop.
        for (e in flipped.filterNot { it.undone }) {
            st = reduceOrThrow(st, e)
        }
        val preserveClock = !undoneIsClockOrPeriodMutation
        val restored = st.copy(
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
        current = restored
        scoreboard.push(current)
        return Result.success(current)
    }

    override fun updateEvent(eventId: String, newPayload: EventPayload): Result<GameState> {
        if (current.status == GameStatus.FINAL) {
            return Result.failure(IllegalStateException("Game is final; events cannot be modified"))
        }
        val targetIdx = current.events.indexOfFirst { it.id == eventId }
        if (targetIdx < 0) {
            return Result.failure(IllegalArgumentException("Event not found: $eventId"))
        }
        val updated = current.events.mapIndexed { i, e ->
            if (i == targetIdx) e.copy(payload = newPayload) else e
        }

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

        // Deletion marks the event undone rather than removing it. canRedo then turns true, and
        // redoLast can restore the event.
        val updated = current.events.mapIndexed { i, e ->
            if (i == targetIdx) e.copy(undone = true) else e
        }

        return replayEvents(updated)
    }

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
            // Unlike undo and redo, edits always keep the current clock, running flag and goalie
            // TOI, whatever payload changed.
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
        if (deltaMs <= 0 || !current.clockRunning) return

        // The cap makes the clock, penalties and TOI all use the same elapsed time. With 3000 ms
        // left and a 5000 ms tick, 3000 is applied, the clock reaches 0 and stops.
        val appliedDelta = minOf(deltaMs, current.clockRemainingMs)
        val nextClock = (current.clockRemainingMs - appliedDelta).coerceAtLeast(0L)

        // Decrement all running penalties
        val nextPenalties = current.activePenalties.map { p ->
            if (p.delayed || p.durationMs <= 0L) {
                p
            } else {
                // Delayed and zero-duration penalties are skipped above, so they never count down
                // and never auto-expire.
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
            clockStartedAtMs = if (nextClock > 0 && current.clockRunning) System.currentTimeMillis() else null,
            activePenalties = nextPenalties.filterNot { it.eventId in expireTargets },
            // Credit elapsed in-game time to whichever goalies are in net (TOI).
            homeGoalieToiMs = addToi(current.homeGoalieToiMs, current.homeGoalieId, appliedDelta),
            awayGoalieToiMs = addToi(current.awayGoalieToiMs, current.awayGoalieId, appliedDelta),
        )

        // Push only when nothing expires. Otherwise each apply below pushes its own state.
        if (expireTargets.isEmpty()) {
            scoreboard.push(current)
            return
        }

        // Auto-expire penalties (creates PenaltyExpire events)
        for (eventId in expireTargets) {
            // Expired penalties were already removed from state above. The id is derived from the
            // penalty's event id, and apply stamps the post-tick clock. The set keeps
            // activePenalties order, so expire events follow that order.
            val expireEvent = Event(
                id = "expire-$eventId",
                payload = EventPayload.PenaltyExpire(eventId),
            )
            apply(expireEvent)
        }
    }
}
