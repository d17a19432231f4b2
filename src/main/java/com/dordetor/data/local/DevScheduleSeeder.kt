/*
 * Builds a fixed development league and schedule: ten teams in two divisions, five-player rosters,
 * and one game summary per schedule slot, returned in list order. getOrSeedSchedule runs entirely
 * under the game repository's seedLock, finds or creates each team by name, fills empty rosters,
 * then walks the slot list. Slots marked final and not yet stored are created as games and played
 * through DefaultGameEngine until the slot's score is reached, then saved and reloaded.
 * ensureLiveShowcaseGame calls getOrSeedSchedule first so teams exist, then rebuilds a single
 * mid-game showcase under a fixed id unless a live one is kept.
 */
package com.dordetor.data.local

import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.changeGoalie
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.endPeriod
import com.dordetor.domain.engine.finalize
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.setClock
import com.dordetor.domain.engine.shot
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import java.time.Instant
import kotlinx.coroutines.sync.withLock

/**
 * Development schedule seeder.
 *
 * Creates the 10 dev teams (AAA and BBB divisions) with their rosters and returns a fixed
 * schedule of game slots. Final slots are materialised as game records with a final-state
 * snapshot; all other slots are returned as a [GameSnapshotDto] built from the slot itself.
 */
object DevScheduleSeeder {

    /** Descriptor for one scheduled game slot. */
    data class ScheduledSlot(
        val id: String,
        val homeName: String,
        val awayName: String,
        val division: String,
        /** UTC ISO-8601 start time. */
        val scheduledStartUtc: String,
        val rink: String,
        val isFinal: Boolean = false,
        val homeScore: Int = 0,
        val awayScore: Int = 0
    )

    /**
     * Materialises all teams + rosters + the schedule.
     * Returns a [GameSnapshotDto] for every game slot.
     */
    suspend fun getOrSeedSchedule(
        teams: TeamRepository,
        games: GameRepository
    ): List<GameSnapshotDto> = games.seedLock.withLock {
        /**
         * Team list is read once, before any team is created, so findOrCreateTeam matches only
         * against this snapshot; that works because the ten names below are distinct, but a
         * repeated name in this block would create a second team.
         */
        val existingTeams = teams.getAll()

        // --- Materialise all 10 teams ---
        val iceDogs   = findOrCreateTeam(teams, existingTeams, "AAA Ice Dogs", "ICD", "AAA", "#0288D1", "#FFFFFF")
        /**
         * Arguments are name, abbreviation, league id, primary colour and secondary colour; the
         * league ids here are the same "AAA"/"BBB" strings the slots use as division.
         */
        val knights   = findOrCreateTeam(teams, existingTeams, "AAA Knights",  "KNI", "AAA", "#C2185B", "#FFD54F")
        val wolves    = findOrCreateTeam(teams, existingTeams, "AAA Wolves",   "WLV", "AAA", "#1E88E5", "#90CAF9")
        val thunder   = findOrCreateTeam(teams, existingTeams, "AAA Thunder",  "THU", "AAA", "#F59E0B", "#1F2937")
        val trevor    = findOrCreateTeam(teams, existingTeams, "Trevor",        "TRV", "AAA", "#10B981", "#047857")
        val blades    = findOrCreateTeam(teams, existingTeams, "BBB Blades",   "BLA", "BBB", "#8B5CF6", "#DDD6FE")
        val bruins    = findOrCreateTeam(teams, existingTeams, "BBB Bruins",   "BRU", "BBB", "#EAB308", "#18181B")
        val storm     = findOrCreateTeam(teams, existingTeams, "BBB Storm",    "STO", "BBB", "#06B6D4", "#164E63")
        val vipers    = findOrCreateTeam(teams, existingTeams, "BBB Vipers",   "VIP", "BBB", "#EF4444", "#7F1D1D")
        /**
         * The two names without a division prefix are placed in a division only by their league id
         * argument.
         */
        val heshka    = findOrCreateTeam(teams, existingTeams, "Heshka",        "HSH", "BBB", "#F97316", "#7C2D12")

        // --- Seed rosters (seedRosterIfEmpty leaves existing rosters alone) ---
        seedRosterIfEmpty(teams, iceDogs, listOf(
            Player("p-gretzky-99", iceDogs.id, 99, "Wayne Gretzky", Position.C),
            Player("p-messier-11", iceDogs.id, 11, "Mark Messier",  Position.LW),
            Player("p-kurri-17", iceDogs.id, 17, "Jari Kurri", Position.RW),
            Player("p-coffey-7", iceDogs.id, 7, "Paul Coffey", Position.D),
            Player("p-fuhr-31", iceDogs.id, 31, "Grant Fuhr", Position.G, isStartingGoalie = true)
        ))
        /**
         * Each roster has exactly five players, one per position C, LW, RW, D and G, with only the
         * goalie flagged as starting; the team id comes from the Team returned above, so it
         * matches a reused team as well as a new one.
         */
        seedRosterIfEmpty(teams, knights, listOf(
            Player("p-mcdavid-97", knights.id, 97, "Connor McDavid", Position.C),
            Player("p-draisaitl-29", knights.id, 29, "Leon Draisaitl", Position.LW),
            Player("p-hyman-18", knights.id, 18, "Zach Hyman", Position.RW),
            Player("p-bouchard-2", knights.id, 2, "Evan Bouchard", Position.D),
            Player("p-skinner-74", knights.id, 74, "Stuart Skinner", Position.G, isStartingGoalie = true)
        ))
        seedRosterIfEmpty(teams, wolves, listOf(
            Player("p-mackinnon-29", wolves.id, 29, "Nathan MacKinnon", Position.C),
            Player("p-lehkonen-62", wolves.id, 62, "Artturi Lehkonen", Position.LW),
            Player("p-rantanen-96", wolves.id, 96, "Mikko Rantanen", Position.RW),
            Player("p-makar-8", wolves.id, 8, "Cale Makar", Position.D),
            Player("p-georgiev-40", wolves.id, 40, "Alexandar Georgiev", Position.G, isStartingGoalie = true)
        ))
        seedRosterIfEmpty(teams, thunder, listOf(
            Player("p-matthews-34", thunder.id, 34, "Auston Matthews", Position.C),
            Player("p-nylander-88", thunder.id, 88, "William Nylander", Position.LW),
            Player("p-marner-16", thunder.id, 16, "Mitch Marner", Position.RW),
            Player("p-rielly-44", thunder.id, 44, "Morgan Rielly", Position.D),
            Player("p-woll-60", thunder.id, 60, "Joseph Woll", Position.G, isStartingGoalie = true)
        ))
        seedRosterIfEmpty(teams, trevor, listOf(
            Player("p-linden-16", trevor.id, 16, "Trevor Linden", Position.C),
            Player("p-naslund-19", trevor.id, 19, "Markus Naslund", Position.LW),
            Player("p-bure-10", trevor.id, 10, "Pavel Bure", Position.RW),
            Player("p-ohlund-2", trevor.id, 2, "Mattias Ohlund", Position.D),
            Player("p-mclean-1", trevor.id, 1, "Kirk McLean", Position.G, isStartingGoalie = true)
        ))
        seedRosterIfEmpty(teams, blades, listOf(
            Player("p-crosby-87", blades.id, 87, "Sidney Crosby", Position.C),
            Player("p-malkin-71", blades.id, 71, "Evgeni Malkin", Position.LW),
            Player("p-rust-17", blades.id, 17, "Bryan Rust", Position.RW),
            Player("p-letang-58", blades.id, 58, "Kris Letang", Position.D),
            Player("p-jarry-35", blades.id, 35, "Tristan Jarry", Position.G, isStartingGoalie = true)
        ))
        /**
         * Jersey numbers repeat across teams (88 appears on three rosters, 29 on two) but the five
         * numbers within each roster are distinct.
         */
        seedRosterIfEmpty(teams, bruins, listOf(
            Player("p-coyle-13",    bruins.id, 13, "Charlie Coyle",    Position.C),
            Player("p-marchand-63", bruins.id, 63, "Brad Marchand",    Position.LW),
            Player("p-pastrnak-88", bruins.id, 88, "David Pastrnak",   Position.RW),
            Player("p-mcavoy-73",   bruins.id, 73, "Charlie McAvoy",   Position.D),
            Player("p-swayman-1",   bruins.id, 1,  "Jeremy Swayman",   Position.G, isStartingGoalie = true)
        ))
        seedRosterIfEmpty(teams, storm, listOf(
            Player("p-stamkos-91",    storm.id, 91, "Steven Stamkos",    Position.C),
            Player("p-point-21",      storm.id, 21, "Brayden Point",     Position.LW),
            Player("p-kucherov-86",   storm.id, 86, "Nikita Kucherov",   Position.RW),
            Player("p-hedman-77",     storm.id, 77, "Victor Hedman",     Position.D),
            Player("p-vasilevskiy-88",storm.id, 88, "Andrei Vasilevskiy",Position.G, isStartingGoalie = true)
        ))
        seedRosterIfEmpty(teams, vipers, listOf(
            Player("p-hughes-86",    vipers.id, 86, "Jack Hughes",       Position.C),
            Player("p-bratt-63",     vipers.id, 63, "Jesper Bratt",      Position.LW),
            Player("p-meier-28",     vipers.id, 28, "Timo Meier",        Position.RW),
            Player("p-hamilton-7",   vipers.id, 7,  "Dougie Hamilton",   Position.D),
            Player("p-markstrom-25", vipers.id, 25, "Jacob Markstrom",   Position.G, isStartingGoalie = true)
        ))
        seedRosterIfEmpty(teams, heshka, listOf(
            Player("p-sakic-19",    heshka.id, 19, "Joe Sakic",       Position.C),
            Player("p-forsberg-21", heshka.id, 21, "Peter Forsberg",  Position.LW),
            Player("p-hejduk-23",   heshka.id, 23, "Milan Hejduk",    Position.RW),
            Player("p-blake-4",     heshka.id, 4,  "Rob Blake",       Position.D),
            Player("p-roy-33",      heshka.id, 33, "Patrick Roy",     Position.G, isStartingGoalie = true)
        ))

        /**
         * Lookups below use exact, case-sensitive keys, unlike the case-insensitive match in
         * findOrCreateTeam, so every home and away name in the slot list must be spelled exactly
         * as a key here. The values are the Team objects as stored, so a reused team keeps its
         * stored name in the results.
         */
        val teamMap = mapOf(
            "AAA Ice Dogs" to iceDogs,
            "AAA Knights"  to knights,
            "AAA Wolves"   to wolves,
            "AAA Thunder"  to thunder,
            "Trevor"       to trevor,
            "BBB Blades"   to blades,
            "BBB Bruins"   to bruins,
            "BBB Storm"    to storm,
            "BBB Vipers"   to vipers,
            "Heshka"       to heshka
        )

        // --- Build schedule ---
        // Start time of the pre-game slot: one hour from now, truncated to the minute.
        val oneHourFromNowUtc = java.time.Instant.now()
            .plusSeconds(3600)
            .truncatedTo(java.time.temporal.ChronoUnit.MINUTES)
            .toString()

        /**
         * 63 slots in all: one pre-game slot, two finals, two dev slots and 58 regular ones.
         * Output keeps this order rather than sorting by start time, and only the two slots with
         * isFinal true are ever turned into stored games here.
         */
        val scheduleSlots: List<ScheduledSlot> = listOf(

            // -----------------------------------------------------------------
            // DEV: pre-game slot starting one hour from now
            // -----------------------------------------------------------------
            ScheduledSlot("dev-pregame-1h",  "AAA Ice Dogs", "AAA Knights",  "AAA",
                oneHourFromNowUtc,
                "Centennial Arena — Rink 1", false, 0, 0),

            // -----------------------------------------------------------------
            // DEMO (materialised): AAA final
            // -----------------------------------------------------------------
            ScheduledSlot("demo-aaa-3-2-game", "AAA Ice Dogs", "AAA Knights",  "AAA",
                "2026-09-19T20:30:00Z",
                "Centennial Arena — Rink 1", true, 3, 2),

            // -----------------------------------------------------------------
            // DEMO (materialised): BBB Blades vs Bruins
            // -----------------------------------------------------------------
            ScheduledSlot("demo-bbb-4-1-game", "BBB Blades",  "BBB Bruins",   "BBB",
                "2026-09-18T19:00:00Z",
                "Centennial Arena — Rink 2", true, 4, 1),

            // -----------------------------------------------------------------
            // DEV: AAA and BBB "today" slots
            // -----------------------------------------------------------------
            ScheduledSlot("dev-aaa-today",   "AAA Ice Dogs", "AAA Wolves",   "AAA",
                "2026-09-21T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),

            ScheduledSlot("dev-bbb-today",   "BBB Blades",   "Heshka",       "BBB",
                "2026-09-21T20:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),

            // -----------------------------------------------------------------
            // Regular season slots
            // -----------------------------------------------------------------
            ScheduledSlot("dev-sched-001", "AAA Knights",  "Trevor",       "AAA",
                "2026-09-25T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-002", "BBB Bruins",   "BBB Storm",    "BBB",
                "2026-09-27T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-003", "AAA Thunder",  "AAA Wolves",   "AAA",
                "2026-10-02T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-004", "BBB Vipers",  "Heshka",       "BBB",
                "2026-10-04T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-005", "AAA Ice Dogs", "AAA Knights",  "AAA",
                "2026-10-09T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-006", "BBB Blades",  "BBB Bruins",   "BBB",
                "2026-10-11T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-007", "Trevor",       "AAA Thunder",  "AAA",
                "2026-10-16T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-008", "Heshka",      "BBB Storm",    "BBB",
                "2026-10-18T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-009", "AAA Wolves",   "AAA Ice Dogs", "AAA",
                "2026-10-23T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-010", "BBB Vipers",  "BBB Blades",   "BBB",
                "2026-10-25T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-011", "AAA Knights",  "Trevor",       "AAA",
                "2026-10-30T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-012", "BBB Bruins",  "BBB Vipers",   "BBB",
                "2026-11-06T19:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-013", "AAA Thunder",  "AAA Ice Dogs", "AAA",
                "2026-11-08T18:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-014", "BBB Storm",   "Heshka",       "BBB",
                "2026-11-13T20:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-015", "AAA Wolves",   "AAA Knights",  "AAA",
                "2026-11-15T19:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-016", "BBB Blades",  "BBB Bruins",   "BBB",
                "2026-11-20T19:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-017", "Trevor",       "AAA Wolves",   "AAA",
                "2026-11-22T18:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-018", "Heshka",      "BBB Vipers",   "BBB",
                "2026-11-27T20:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-019", "AAA Ice Dogs", "AAA Knights",  "AAA",
                "2026-12-04T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-020", "BBB Storm",   "BBB Blades",   "BBB",
                "2026-12-06T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-021", "AAA Thunder",  "Trevor",       "AAA",
                "2026-12-11T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-022", "BBB Bruins",  "Heshka",       "BBB",
                "2026-12-13T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-023", "AAA Wolves",   "AAA Ice Dogs", "AAA",
                "2026-12-18T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-024", "BBB Vipers",  "BBB Storm",    "BBB",
                "2026-12-20T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-025", "AAA Knights",  "AAA Thunder",  "AAA",
                "2027-01-08T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-026", "BBB Blades",  "Heshka",       "BBB",
                "2027-01-10T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-027", "Trevor",       "AAA Ice Dogs", "AAA",
                "2027-01-15T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-028", "BBB Bruins",  "BBB Storm",    "BBB",
                "2027-01-17T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-029", "AAA Wolves",   "AAA Knights",  "AAA",
                "2027-01-22T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-030", "BBB Vipers",  "BBB Blades",   "BBB",
                "2027-01-24T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-031", "AAA Thunder",  "AAA Wolves",   "AAA",
                "2027-01-29T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-032", "Heshka",      "BBB Bruins",   "BBB",
                "2027-01-31T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-033", "AAA Ice Dogs", "Trevor",       "AAA",
                "2027-02-05T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-034", "BBB Storm",   "BBB Vipers",   "BBB",
                "2027-02-07T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-035", "AAA Knights",  "AAA Thunder",  "AAA",
                "2027-02-12T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-036", "BBB Blades",  "Heshka",       "BBB",
                "2027-02-14T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-037", "AAA Wolves",   "Trevor",       "AAA",
                "2027-02-19T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-038", "BBB Bruins",  "BBB Vipers",   "BBB",
                "2027-02-21T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-039", "AAA Ice Dogs", "AAA Knights",  "AAA",
                "2027-02-26T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-040", "BBB Storm",   "BBB Blades",   "BBB",
                "2027-02-28T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-041", "AAA Thunder",  "AAA Wolves",   "AAA",
                "2027-03-05T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-042", "Heshka",      "BBB Bruins",   "BBB",
                "2027-03-07T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-043", "Trevor",       "AAA Knights",  "AAA",
                "2027-03-12T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-044", "BBB Vipers",  "BBB Storm",    "BBB",
                "2027-03-14T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-045", "AAA Ice Dogs", "AAA Thunder",  "AAA",
                "2027-03-19T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-046", "BBB Blades",  "BBB Bruins",   "BBB",
                "2027-03-21T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-047", "AAA Wolves",   "Trevor",       "AAA",
                "2027-03-26T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-048", "Heshka",      "BBB Vipers",   "BBB",
                "2027-03-28T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-049", "AAA Knights",  "AAA Wolves",   "AAA",
                "2027-04-02T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-050", "BBB Storm",   "BBB Blades",   "BBB",
                "2027-04-04T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-051", "Trevor",       "AAA Ice Dogs", "AAA",
                "2027-04-09T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-052", "BBB Bruins",  "Heshka",       "BBB",
                "2027-04-11T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-053", "AAA Thunder",  "AAA Ice Dogs", "AAA",
                "2027-04-16T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-054", "BBB Vipers",  "BBB Bruins",   "BBB",
                "2027-04-18T18:00:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-055", "AAA Wolves",   "AAA Knights",  "AAA",
                "2027-04-23T20:30:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-056", "BBB Storm",   "BBB Blades",   "BBB",
                "2027-04-25T19:30:00Z", "Centennial Arena — Rink 2", false, 0, 0),
            ScheduledSlot("dev-sched-057", "AAA Ice Dogs", "AAA Knights",  "AAA",
                "2027-04-30T19:00:00Z", "Centennial Arena — Rink 1", false, 0, 0),
            ScheduledSlot("dev-sched-058", "BBB Blades",  "Heshka",       "BBB",
                "2027-04-30T21:00:00Z", "Centennial Arena — Rink 1", false, 0, 0)
        )

        // --- Materialise schedule slots ---
        val resultDtos = mutableListOf<GameSnapshotDto>()
        /**
         * Every pass adds exactly one DTO, from one branch or the other, so the result always has
         * one entry per slot, 63 here.
         */
        for (slot in scheduleSlots) {
            // Falls back to the first and second seeded teams when a name is not a map key; with
            // the current slot list every name is a key, so the fallback is not reached.
            val home = teamMap[slot.homeName] ?: iceDogs
            val away = teamMap[slot.awayName]  ?: knights
            // Instant.parse needs an ISO-8601 instant ending in Z, as every slot string here has;
            // the epoch milliseconds are used only as the created game's start and snapshot
            // creation time.
            val startMs = try {
                Instant.parse(slot.scheduledStartUtc).toEpochMilli()
            } catch (e: Exception) {
                // A string that fails to parse does not abort seeding; the game is timed at the
                // current moment instead.
                System.currentTimeMillis()
            }
            // Slot id is also the stored game id, which is what makes repeated calls find the same
            // game instead of creating another.
            val gameId = slot.id

            // A final slot with no stored game is created once and played through the engine
            // to its final score.
            var gr = games.load(gameId)
            // Non-final slots are never created here; if a game with that id already exists it is
            // still reported below from its stored state.
            if (gr == null && slot.isFinal) {
                // Games are created with the HOUSE rule pack under the slot id, with the slot's
                // parsed start time.
                val newRecord = games.createGame(home, away, RulePack.HOUSE, gameId, startMs)
                val engine = DefaultGameEngine(newRecord.game, newRecord.state)
                // Goals follow the slot totals: homeScore above 0, 1 and 2 each adds one home goal
                // in periods 1, 2 and 3, and awayScore above 0 adds one away goal in period 1; any
                // further goals of either side come in period 3. The period and clock are started
                // before the first goal is recorded.
                engine.startPeriod(1); engine.startClock()
                // Roster players are credited in order as placeholder scorers
                if (slot.homeScore > 0) engine.goal(TeamSide.HOME, newRecord.game.homeRoster.firstOrNull()?.id)
                // Worked case for the 3–2 final: period 1 adds home roster[0] and away roster[0];
                // period 2 adds home roster[1]; period 3 adds home roster[2], then repeat(0) for
                // home and repeat(1) adding away roster[1], giving 3–2.
                if (slot.awayScore > 0) engine.goal(TeamSide.AWAY, newRecord.game.awayRoster.firstOrNull()?.id)
                // Periods are closed and opened in order so that each later goal is recorded in
                // the intended period.
                engine.endPeriod(); engine.startPeriod(2)
                // For the 4–1 final, home roster[1] scores here; in period 3 roster[2] and,
                // through repeat(1), roster[3] score, while repeat(0) adds no away goal, giving
                // 4–1.
                if (slot.homeScore > 1) engine.goal(TeamSide.HOME,
                    newRecord.game.homeRoster.getOrNull(1)?.id)
                engine.endPeriod(); engine.startPeriod(3)
                // getOrNull returns null past the roster's end, so a short roster leads to a goal
                // recorded with no scorer id rather than an exception.
                if (slot.homeScore > 2) engine.goal(TeamSide.HOME,
                    newRecord.game.homeRoster.getOrNull(2)?.id)
                // Kotlin's repeat does nothing for a count of zero or below, so home scores under
                // 4 add no goals here; away scores of 0 or 1 likewise add none on the next line.
                repeat(slot.homeScore - 3) { engine.goal(TeamSide.HOME, newRecord.game.homeRoster.getOrNull(3 + it)?.id) }
                repeat(slot.awayScore - 1) { engine.goal(TeamSide.AWAY, newRecord.game.awayRoster.getOrNull(1 + it)?.id) }
                // Ends the game in the order endPeriod, endGame, finalize so that the engine's
                // final state is what gets saved.
                engine.endPeriod(); engine.endGame(); engine.finalize()
                // The snapshot is stored under the new game's id with the slot's start time as its
                // creation time, so it keeps the schedule's timing rather than the seeding moment.
                games.saveSnapshot(newRecord.game.id, home.id, away.id,
                    engine.state(), createdAtEpochMs = startMs)
                // Reloads from the repository so the DTO is built from the stored form, the same
                // path used for games seeded on earlier calls; if this load returns null the else
                // branch reports the slot's own scores with status FINAL.
                gr = games.load(gameId)
            }

            // Status, phase, period, clock and score come from the stored state, while division,
            // scheduled start and rink always come from the slot. extraTime is always false in
            // this branch.
            if (gr != null) {
                // A stored game is reported with its stored team ids and names, which can differ
                // from the slot's names if a team was matched case-insensitively.
                resultDtos.add(
                    GameSnapshotDto(
                        id = gr.game.id, homeTeamId = gr.game.home.id, awayTeamId = gr.game.away.id,
                        homeName = gr.game.home.name, awayName = gr.game.away.name, divisionId = slot.division,
                        status = gr.state.status.name, phase = gr.state.phase.name, period = gr.state.period,
                        clockRemainingMs = gr.state.clockRemainingMs, clockRunning = gr.state.clockRunning,
                        homeScore = gr.state.displayHomeScore, awayScore = gr.state.displayAwayScore,
                        extraTime = false,
                        scheduledStartUtc = slot.scheduledStartUtc,
                        rink = slot.rink
                    )
                )
            } else {
                // Placeholder summary for unstored slots: period 1, regulation, clock stopped at
                // 20 × 60,000 = 1,200,000 ms (20 minutes), and the slot's scores, which are 0–0
                // for every non-final slot.
                resultDtos.add(
                    GameSnapshotDto(
                        id = slot.id, homeTeamId = home.id, awayTeamId = away.id,
                        homeName = home.name, awayName = away.name, divisionId = slot.division,
                        status = if (slot.isFinal) "FINAL" else "SCHEDULED", phase = "REGULATION", period = 1,
                        clockRemainingMs = 20 * 60_000L, clockRunning = false,
                        homeScore = slot.homeScore, awayScore = slot.awayScore,
                        extraTime = false,
                        scheduledStartUtc = slot.scheduledStartUtc,
                        rink = slot.rink
                    )
                )
            }
        }

        /**
         * Value of the withLock block, so the lock is released before the caller receives the
         * list.
         */
        resultDtos
    }

    // Reuses a team matched by trimmed, case-insensitive name; a match without a league or
    // primary colour is saved again with the given league and colours.
    private suspend fun findOrCreateTeam(
        teams: TeamRepository,
        existing: List<Team>,
        name: String,
        abbreviation: String,
        leagueId: String,
        pColor: String,
        sColor: String
    ): Team {
        // Trimmed, case-insensitive match, so " aaa ice dogs " would match "AAA Ice Dogs"; the
        // first match in list order wins if several exist.
        val match = existing.find { it.name.trim().equals(name.trim(), ignoreCase = true) }
        return if (match != null) {
            // Only a blank league or blank primary colour triggers the update; a match with both
            // set is returned as is, even when its secondary colour differs from the given one.
            if (match.leagueId.isNullOrBlank() || match.primaryColorHex.isNullOrBlank()) {
                // Keeps the matched team's own name, logo and email where present and fills
                // missing logo or email from the seed name; passing match last distinguishes this
                // save from the new-team call below.
                teams.saveTeam(match.name, match.logoUrl ?: "https://api.dicebear.com/7.x/identicon/svg?seed=${name.replace(" ", "")}", match.email ?: "${name.lowercase().replace(" ", "")}@score.local", leagueId, pColor, sColor, match)
            } else {
                match
            }
        } else {
            // New team: logo seed is the name with spaces removed, and the email is built from the
            // lowercased name with spaces removed.
            teams.saveTeam(name, "https://api.dicebear.com/7.x/identicon/svg?seed=${name.replace(" ", "")}", "${name.lowercase().replace(" ", "")}@score.local", leagueId, pColor, sColor)
        }
    }

    /**
     * Seeds nothing when a team already has any players, even if fewer than the given list, so
     * rosters edited after seeding are never overwritten.
     */
    private suspend fun seedRosterIfEmpty(teams: TeamRepository, team: Team, players: List<Player>) {
        val roster = teams.roster(team.id)
        if (roster.isEmpty()) {
            // Players are saved one at a time in list order; a failure part way leaves the earlier
            // players saved, and since the roster is then non-empty later calls do not add the
            // rest.
            players.forEach { teams.savePlayer(it) }
        }
    }
    /**
     * Ensure a single live showcase game exists for the TV screen, stored under a fixed id.
     *
     * An existing showcase game that is currently live is returned untouched unless
     * [resetIfNotLive] is set. In every other case the showcase game is deleted and
     * re-created with a scripted opening (shots and goals in the first two periods and
     * an away penalty), then left with the clock running.
     *
     * @return the showcase game, or the previous one (possibly null) if fewer than two
     *   teams are available.
     */
    suspend fun ensureLiveShowcaseGame(
        teams: TeamRepository,
        games: GameRepository,
        resetIfNotLive: Boolean,
    ): PersistedGame? {
        // Fixed id, so at most one showcase game is stored; each rebuild deletes and re-creates it
        // under the same id.
        val liveId = "tv-live-showcase"
        val existing = games.load(liveId)
        // Only a game whose status is LIVE is kept; any other status, or resetIfNotLive set to
        // true, leads to a rebuild.
        if (existing != null && !resetIfNotLive &&
            existing.state.status == GameStatus.LIVE) {
            return existing
        }
        // Make sure teams exist before picking the showcase matchup.
        getOrSeedSchedule(teams, games)
        // After seeding, the ten schedule teams are normally present, so the name searches below
        // find the Ice Dogs and Knights teams.
        val allTeams = teams.getAll()
        // Falls back to the first and second teams in repository order when no team name contains
        // the search text.
        val homeTeam = allTeams.firstOrNull { it.name.contains("Ice Dogs", ignoreCase = true) }
            ?: allTeams.firstOrNull()
        val awayTeam = allTeams.firstOrNull { it.name.contains("Knights", ignoreCase = true) }
            ?: allTeams.drop(1).firstOrNull()
        // With fewer than two teams nothing is deleted or created, so the caller gets the old
        // game, which may be null or not live.
        if (homeTeam == null || awayTeam == null) {
            return existing
        }
        // Replace any existing showcase game so the demo starts from a clean 0–0.
        if (existing != null) games.deleteGame(liveId)

        // No start time is passed here, unlike the schedule finals, so the creation time is left
        // to the repository.
        val created = games.createGame(
            homeTeam, awayTeam, RulePack.HOUSE, id = liveId,
        )
        val engine = DefaultGameEngine(
            game = created.game, initialState = created.state,
        )
        // Starting goalie on each side is the first roster player with position G; a side with no
        // goalie is not given one by changeGoalie.
        val homeGoalie = created.game.homeRoster.firstOrNull { it.position == Position.G }?.id
        val awayGoalie = created.game.awayRoster.firstOrNull { it.position == Position.G }?.id
        // Skaters are every non-goalie in roster order; scorer and assist choices below index into
        // these lists.
        val homeSkaters = created.game.homeRoster.filter { it.position != Position.G }
        val awaySkaters = created.game.awayRoster.filter { it.position != Position.G }

        // Period and clock start before goalies are set and events recorded, matching the order
        // used for the finals.
        engine.startPeriod(1); engine.startClock()
        homeGoalie?.let { engine.changeGoalie(TeamSide.HOME, it) }
        awayGoalie?.let { engine.changeGoalie(TeamSide.AWAY, it) }

        // getOrNull gives null when a side has too few skaters, so events are then recorded with
        // no player id rather than failing.
        val homeScorer1 = homeSkaters.getOrNull(0)?.id
        val homeAssist1 = homeSkaters.getOrNull(1)?.id
        // With only two skaters the second skater scores the period-2 goal instead.
        val homeScorer2 = homeSkaters.getOrNull(2)?.id ?: homeSkaters.getOrNull(1)?.id
        val awayScorer1 = awaySkaters.getOrNull(0)?.id
        val awayAssist1 = awaySkaters.getOrNull(1)?.id
        // Penalty goes to the last skater in roster order, which is the D-man for the seeded
        // five-player rosters with their goalie removed.
        val awayPenPlayer = awaySkaters.lastOrNull()?.id ?: awaySkaters.firstOrNull()?.id

        // Period 1 ends with shots 5–4 on goal and score 1–1: each side's first skater scores,
        // assisted by its second skater.
        repeat(5) { engine.shot(TeamSide.HOME, homeScorer1, ShotOutcome.ON_GOAL) }
        repeat(4) { engine.shot(TeamSide.AWAY, awayScorer1, ShotOutcome.ON_GOAL) }
        engine.goal(TeamSide.HOME, homeScorer1, homeAssist1)
        engine.goal(TeamSide.AWAY, awayScorer1, awayAssist1)
        engine.endPeriod()
        // Second period resumes with 14:35 on the clock.
        engine.startPeriod(2); engine.setClock(875_000L); engine.startClock()
        // Period 2 adds 3 home and 2 away shots, making shot totals 8–6 if goals are not counted
        // as extra shots.
        repeat(3) { engine.shot(TeamSide.HOME, homeScorer2, ShotOutcome.ON_GOAL) }
        repeat(2) { engine.shot(TeamSide.AWAY, awayScorer1, ShotOutcome.ON_GOAL) }
        // Home goal makes it 2–1, with the first home skater credited as assist.
        engine.goal(TeamSide.HOME, homeScorer2, homeScorer1)
        // Away minor for tripping is recorded only when the away side has at least one skater.
        awayPenPlayer?.let { engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, it, "Tripping") }
        // Starts the clock again after the penalty so the saved state ends with the clock running,
        // as the showcase promises.
        engine.startClock()

        // Snapshot is saved without a creation time, unlike the seeded finals.
        games.saveSnapshot(created.game.id, homeTeam.id, awayTeam.id, engine.state())
        // Returns the reloaded stored game rather than the in-memory engine state, so callers see
        // what the repository holds.
        return games.load(liveId)
    }
}
