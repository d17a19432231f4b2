package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Payload of a game event; each subtype is serialized polymorphically under its @SerialName, so
// renaming a tag stops stored events of that type from decoding.
@Serializable
sealed interface EventPayload {
    @Serializable
    @SerialName("clock_start")
    data object ClockStart : EventPayload

    @Serializable
    @SerialName("clock_stop")
    data object ClockStop : EventPayload

    @Serializable
    @SerialName("clock_set")
    data class ClockSet(val clockMs: Long) : EventPayload

    @Serializable
    @SerialName("incident_report")
    data class AddIncidentReport(val report: IncidentReport) : EventPayload

    @Serializable
    @SerialName("end_game")
    data object EndGame : EventPayload

    /** A goal, with optional scorer, assists, on-ice players, goalie and shot zone. */
    @Serializable
    @SerialName("goal")
    data class Goal(
        val team: TeamSide,
        val scorerId: String? = null,
        val primaryAssistId: String? = null,
        val secondaryAssistId: String? = null,
        val emptyNet: Boolean = false,
        val strength: Strength = Strength.EVEN,
        val homeOnIce: List<String> = emptyList(),
        val awayOnIce: List<String> = emptyList(),
        val againstGoalieId: String? = null,
        val zone: ShotZone? = null,
    ) : EventPayload

    /** A faceoff: the winning side and, optionally, both players. */
    @Serializable
    @SerialName("faceoff")
    data class Faceoff(
        val winner: TeamSide,
        val winnerPlayerId: String? = null,
        val loserPlayerId: String? = null,
    ) : EventPayload

    /** Marker payload without fields. */
    @Serializable
    @SerialName("finalize")
    data object Finalize : EventPayload

    /**
     * The SerialName is the JSON type discriminator, so renaming it stops stored goalie_change
     * payloads from decoding.
     */
    @Serializable
    @SerialName("goalie_change")
data class GoalieChange(
        val team: TeamSide,
        val goalieId: String?
    ) : EventPayload

    /**
     * Per-period lists default to empty, so import_score payloads without them still decode.
     */
    @Serializable
    @SerialName("import_score")
    data class ImportScore(
        val homeGoals: Int,
        val awayGoals: Int,
        val homePeriodGoals: List<Int> = emptyList(),
        val awayPeriodGoals: List<Int> = emptyList()
    ) : EventPayload

    /**
     * Serialized with type tag "penalty" and field name "penaltyKind"; renaming either breaks
     * decoding of existing payloads.
     */
    @Serializable
    @SerialName("penalty")
    data class Penalty(
        val team: TeamSide,
        val playerId: String? = null,
        @SerialName("penaltyKind") val kind: PenaltyKind,
        val durationMs: Long,
        val infraction: String? = null,
        val causesPk: Boolean,
        val delayed: Boolean = false,
        // 0 = no custom minutes set.
        val customMinutes: Int = 0,
    ) : EventPayload

    @Serializable
    @SerialName("reopen")
    data object Reopen : EventPayload

    @Serializable
    @SerialName("period_start")
    data class PeriodStart(val periodNumber: Int) : EventPayload

    @Serializable
    @SerialName("period_end")
    data class PeriodEnd(val periodNumber: Int) : EventPayload

    @Serializable
    @SerialName("penalty_expire")
    data class PenaltyExpire(val penaltyEventId: String) : EventPayload

    @Serializable
    @SerialName("set_birthday_wish")
    data class SetBirthdayWish(
        val birthdayWish: BirthdayWishConfig,
    ) : EventPayload

    @Serializable
    @SerialName("set_note")
    data class SetNote(val text: String) : EventPayload

    /**
     * Any official missing from the input decodes as an empty string.
     */
    @Serializable
    @SerialName("set_officials")
    data class SetOfficials(
        val referee: String = "",
        val linesman1: String = "",
        val linesman2: String = "",
        val scorekeeper: String = "",
    ) : EventPayload

    @Serializable
    @SerialName("roster_lock")
    data class SetRosterLock(val locked: Boolean) : EventPayload

    @Serializable
    @SerialName("set_staff")
    data class SetStaff(
        val team: TeamSide,
        val coach: String = "",
        val assistant: String = "",
        val trainer: String = "",
    ) : EventPayload

    // ── Shootout ──────────────────────────────────────────────────────────────
    @Serializable @SerialName("shootout_start")
    data object ShootoutStart : EventPayload

    /**
     * Player ids may be omitted; scored has no default and must always be present.
     */
    @Serializable @SerialName("shootout_attempt")
    data class ShootoutAttempt(
        val team: TeamSide,
        val shooterId: String? = null,
        val goalieId: String? = null,
        val scored: Boolean,
    ) : EventPayload

    // ── Three Stars ───────────────────────────────────────────────────────────
    @Serializable @SerialName("set_three_stars")
    data class SetThreeStars(val threeStars: ThreeStarsOfTheGame) : EventPayload

    /**
     * A shot event, serialized under the name "shot".
     *
     * @property team side the shot is recorded for.
     * @property shooterId id of the shooter; null if not given.
     * @property againstGoalieId id of the goalie the shot was taken against; null if not given.
     * @property zone zone of the shot; null if not given.
     */
    @Serializable
    @SerialName("shot")
    data class Shot(
        val team: TeamSide,
        val shooterId: String? = null,
        val outcome: ShotOutcome,
        val againstGoalieId: String? = null,
        val zone: ShotZone? = null,
    ) : EventPayload

    /**
     * The SerialName values are stored type tags; renaming one breaks decoding of saved events.
     */
    @Serializable
    @SerialName("signature")
    data class Sign(
        val role: SignatureRole,
        val name: String,
        val signedAtEpochMs: Long,
        val signatureData: String? = null
    ) : EventPayload

    @Serializable
    @SerialName("timeout")
    data class Timeout(val team: TeamSide) : EventPayload

    companion object
}
