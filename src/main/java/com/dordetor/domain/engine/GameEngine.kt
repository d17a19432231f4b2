package com.dordetor.domain.engine

import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.IncidentReport
import com.dordetor.domain.model.Officials
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.ShotZone
import com.dordetor.domain.model.SignatureRole
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.ThreeStarsOfTheGame
import com.dordetor.domain.model.causesPk
import com.dordetor.domain.model.defaultDurationMs
import java.util.UUID

interface GameEngine {
    fun state(): GameState
    /**
     * Undone events stay in the list, so canUndo and canRedo can both be true.
     */
    fun canUndo(): Boolean = state().events.any { !it.undone }
    fun canRedo(): Boolean = state().events.any { it.undone }
    fun undoLast(): Result<GameState>
    fun redoLast(): Result<GameState>

    fun apply(event: Event): Result<GameState>
    fun deleteEvent(eventId: String): Result<GameState>
    fun updateEvent(eventId: String, newPayload: EventPayload): Result<GameState>

    /**
     * Advances the clock by [deltaMs].
     */
    fun tick(deltaMs: Long)
}

// ---- Kommandot-funktioner: bygger events och kör dem. ----

//  ---- klocka & period ----

fun GameEngine.startPeriod(n: Int) = apply(event(EventPayload.PeriodStart(n)))

/**
 * The period number comes from current state, so the event records whichever period state holds at
 * the time of the call.
 */
fun GameEngine.endPeriod() = apply(event(EventPayload.PeriodEnd(state().period)))

/** Ange period direkt. */
fun GameEngine.setPeriod(n: Int): Result<GameState> {
    val s = state()
    // UPSERT: finns redan en PeriodStart — UPPDATERA dess nummer i stället
    // för att append:a ett nytt.
    val existing = s.events.lastOrNull { it.payload is EventPayload.PeriodStart && !it.undone }
    // The current period's start (the last PeriodStart not undone) is rewritten, and earlier
    // PeriodStart events keep their numbers. When the log has none, a new one is appended instead.
    return if (existing != null) {
        updateEvent(existing.id, EventPayload.PeriodStart(n))
    } else {
        startPeriod(n)
    }
}

fun GameEngine.startClock() = apply(event(EventPayload.ClockStart))
fun GameEngine.stopClock() = apply(event(EventPayload.ClockStop))
/**
 * Negative values are clamped, so setClock(-500) stores ClockSet(0).
 */
fun GameEngine.setClock(ms: Long) = apply(event(EventPayload.ClockSet(ms.coerceAtLeast(0))))

//  ---- mål ----

/** Registrera mål. [homeOnIce]/[awayOnIce] = spelare på isen i båda lagen (spelar-ids). [strength]
 *  null = härleds ur state. Motståndarens målvakt hämtas ur state. */
fun GameEngine.goal(
    team: TeamSide,
    scorerId: String?,
    primaryAssistId: String? = null,
    secondaryAssistId: String? = null,
    emptyNet: Boolean? = null,
    strength: Strength? = null,
    homeOnIce: List<String> = emptyList(),
    awayOnIce: List<String> = emptyList(),
    zone: ShotZone? = null
): Result<GameState> {
    // A single snapshot is used so that the goalie and the derived strength come from the same
    // state.
    val s = state()
    // The conceding goalie is read from state before this goal is applied, so a goalie swap only
    // counts if its GoalieChange is already in the log.
    val goalieId = s.goalieId(team.opponent)
    // `emptyNet == null` -> härlett ur state (tomt nät när motståndarmålvakten saknas).
    val en = emptyNet ?: (goalieId == null)
    // An empty-net goal stores goalieId as null even if state still holds a goalie, for example
    // when emptyNet = true is passed with a goalie on record. A null strength falls back to the
    // scoring team's strength from state.
    return apply(
        event(
            EventPayload.Goal(
                team, scorerId, primaryAssistId, secondaryAssistId, emptyNet = en,
                strength = strength ?: s.strengthFor(team),
                homeOnIce = homeOnIce, awayOnIce = awayOnIce,
                againstGoalieId = if (en) null else goalieId, zone = zone
            )
        )
    )
}

//  ---- straff ----

/** Registrera utvisning. [durationMs] null = standardlängd för [kind] och [customMinutes]. */
fun GameEngine.penalty(
    team: TeamSide,
    kind: PenaltyKind,
    playerId: String? = null,
    infraction: String? = null,
    delayed: Boolean = false,
    customMinutes: Int = 0,
    durationMs: Long? = null,
    // [causesPk] null = härleds ur straffart och regler; non-null = override.
    causesPk: Boolean? = null
): Result<GameState> {
    // The derived causesPk is computed from the rules at call time and stored in the event. An
    // explicit durationMs takes precedence over the default for kind and customMinutes.
    val rules = state().rules
    return apply(
        event(
            EventPayload.Penalty(
                team, playerId, kind, durationMs ?: kind.defaultDurationMs(customMinutes), infraction,
                causesPk = causesPk ?: kind.causesPk(rules),
                delayed = delayed, customMinutes = customMinutes
            )
        )
    )
}

// ---- stopp ----

fun GameEngine.timeout(team: TeamSide) = apply(event(EventPayload.Timeout(team)))

/** Målvaktsbyte — [goalieId] null = tom kasse. Ändrar målvakten som räknas vid nästa insläppt mål för [team]. */
fun GameEngine.changeGoalie(team: TeamSide, goalieId: String?) =
    apply(event(EventPayload.GoalieChange(team, goalieId)))

/** Skott. Motståndarens målvakt hämtas ur state. */
fun GameEngine.shot(team: TeamSide, shooterId: String?, outcome: ShotOutcome, zone: ShotZone? = null) =
    apply(event(EventPayload.Shot(team, shooterId, outcome, state().goalieId(team.opponent), zone)))

fun GameEngine.faceoff(
    winner: TeamSide,
    winnerPlayerId: String? = null,
    loserPlayerId: String? = null
) = apply(event(EventPayload.Faceoff(winner, winnerPlayerId, loserPlayerId)))

// ---- ÖTK & straffar ----

/** Påbörja ÖTK som perioden efter de ordinarie. */
fun GameEngine.startOvertime() = startPeriod(state().rules.periodCount + 1)

fun GameEngine.startShootout() = apply(event(EventPayload.ShootoutStart))

/** Straffslag. Motståndarens målvakt hämtas ur state. */
fun GameEngine.shootoutAttempt(team: TeamSide, shooterId: String?, scored: Boolean) =
    apply(event(EventPayload.ShootoutAttempt(team, shooterId, state().goalieId(team.opponent), scored)))

fun GameEngine.endGame() = apply(event(EventPayload.EndGame))

/** Lås eller lås upp laguppställningen för matchen. */
fun GameEngine.setRosterLocked(locked: Boolean) =
    apply(event(EventPayload.SetRosterLock(locked)))

/** Spara matchkortets tre stjärnor. */
fun GameEngine.setThreeStars(threeStars: ThreeStarsOfTheGame) =
    apply(event(EventPayload.SetThreeStars(threeStars)))

/** Spara matchens grattis-till config. */
fun GameEngine.setBirthdayWish(birthdayWish: BirthdayWishConfig) =
    apply(event(EventPayload.SetBirthdayWish(birthdayWish)))

/** Finalisera matchkortet. */
fun GameEngine.finalize() = apply(event(EventPayload.Finalize))

/** Ångra en finalisering. */
fun GameEngine.reopen() = apply(event(EventPayload.Reopen))

/** Importera slutresultat, valfritt med mål per period. */
fun GameEngine.importScore(
    homeGoals: Int, awayGoals: Int,
    homePeriodGoals: List<Int> = emptyList(), awayPeriodGoals: List<Int> = emptyList()
) = apply(event(EventPayload.ImportScore(homeGoals, awayGoals, homePeriodGoals, awayPeriodGoals)))

/** Ange domare, linjedomare och sekreterare. */
fun GameEngine.setOfficials(officials: Officials) =
    apply(event(EventPayload.SetOfficials(officials.referee, officials.linesman1, officials.linesman2, officials.scorekeeper)))

/** Ange tränare + assistent + materialare för ETT lag. */
fun GameEngine.setStaff(team: TeamSide, coach: String = "", assistant: String = "", trainer: String = "") =
    apply(event(EventPayload.SetStaff(team, coach, assistant, trainer)))

/** Ange matchkortets anteckning. */
fun GameEngine.setNote(text: String) = apply(event(EventPayload.SetNote(text)))

/** Lägg till en incidentrapport på matchkortet. */
fun GameEngine.addIncidentReport(report: IncidentReport) =
    apply(event(EventPayload.AddIncidentReport(report)))

/** Signera matchkortet. */
fun GameEngine.sign(
    role: SignatureRole,
    name: String,
    signedAtEpochMs: Long = System.currentTimeMillis(),
    // Ritad signatur; null = bara namnet.
    signatureData: String? = null
) = apply(event(EventPayload.Sign(role, name, signedAtEpochMs, signatureData)))

// ---- hjälpare ----

private fun event(payload: EventPayload): Event =
    // Övriga fält får sina standardvärden.
    Event(id = UUID.randomUUID().toString(), payload = payload)
