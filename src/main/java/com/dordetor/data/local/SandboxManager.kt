/*
 * Builds one in-memory Room database on first use, fills it with two practice teams, their players
 * and one game, and hands out a TeamRepository and GameRepository over it. Both repositories are
 * lazy and reach the database through getOrInitDatabase, so the first access to either creates it
 * and starts seeding on scope. Seeding and resetSandbox both run under the game repository's
 * seedLock, so a reset waits for any seeding that holds the lock and the two never interleave. The
 * data lives only in memory and is lost when the process ends.
 */
package com.dordetor.data.local

import android.content.Context
import androidx.room.Room
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.Team
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Manages an isolated in-memory Room database preloaded with practice data.
 */
class SandboxManager(
    private val context: Context,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {
    /**
     * Volatile so the unsynchronized fast-path read in getOrInitDatabase sees a database published
     * by another thread's synchronized block.
     */
    @Volatile
    private var inMemoryDb: DordeTorDatabase? = null

    fun getOrInitDatabase(): DordeTorDatabase {
        val instance = inMemoryDb
        if (instance != null) return instance

        // A second caller that waited on the lock finds the instance set by the first and returns
        // it, so only one database is built and seeded per manager.
        synchronized(this) {
            val existing = inMemoryDb
            if (existing != null) return existing

            val sandboxDb = Room.inMemoryDatabaseBuilder(context, DordeTorDatabase::class.java)
                .allowMainThreadQueries()
                .build()
            // Stored before seeding starts because the seeding coroutine goes through teams and
            // games, whose lazy initializers call back into this method and must get this same
            // instance instead of building another.
            inMemoryDb = sandboxDb

            // Seed sandbox data
            scope.launch {
                // Launched rather than awaited, so the caller gets the database at once and may
                // briefly see it empty until the coroutine finishes.
                games.seedLock.withLock { seedPracticeData(teams, games) }
            }

            return sandboxDb
        }
    }

    /** The practice repositories, over the one database [getOrInitDatabase] builds. */
    val teams: TeamRepository by lazy { getOrInitDatabase().let { TeamRepository(it.teamDao(), it.playerDao()) } }
    /**
     * games takes teams, so building games first also builds teams over the same database.
     */
    val games: GameRepository by lazy { getOrInitDatabase().let { GameRepository(it.gameDao(), it.eventDao(), teams, it.rsvpDao()) } }

    /**
     * Empties the database in place and seeds it again, so the repositories already handed out
     * over it show the fresh practice data.
     */
    fun resetSandbox() {
        val db = getOrInitDatabase()
        // Runs on scope, by default on Dispatchers.IO, so resetSandbox returns before the tables
        // are cleared and refilled.
        scope.launch {
            // Under the seeding lock, so a reset never clears the tables under a seeding in progress.
            games.seedLock.withLock {
                db.clearAllTables()
                seedPracticeData(teams, games)
            }
        }
    }

    /**
     * Ids are fixed, so every seeding writes the same rows; player ids follow side and number, so
     * sb-a-30 is away number 30.
     */
    private suspend fun seedPracticeData(teamRepo: TeamRepository, gameRepo: GameRepository) {
        val home = Team(
            id = "sandbox-home",
            name = "Sandbox Wolves",
            abbreviation = "WLV",
            primaryColorHex = "#1E88E5"
        )
        val away = Team(
            id = "sandbox-away",
            name = "Practice Polar Bears",
            abbreviation = "BEA",
            primaryColorHex = "#D32F2F"
        )
        // Teams are written before the players that name them by teamId, and both before the game
        // that takes them as home and away.
        teamRepo.upsert(home)
        teamRepo.upsert(away)

        // Add default players
        val homePlayers = listOf(
            Player(id = "sb-h-1", teamId = home.id, number = 1, name = "Carey Price (Practice)", position = Position.G),
            Player(id = "sb-h-9", teamId = home.id, number = 9, name = "Maurice Richard (Practice)", position = Position.F),
            Player(id = "sb-h-19", teamId = home.id, number = 19, name = "Larry Robinson (Practice)", position = Position.D),
            Player(id = "sb-h-27", teamId = home.id, number = 27, name = "Alex Kovalev (Practice)", position = Position.F)
        )
        for (player in homePlayers) {
            teamRepo.savePlayer(player)
        }

        val awayPlayers = listOf(
            Player(id = "sb-a-30", teamId = away.id, number = 30, name = "Henrik Lundqvist (Practice)", position = Position.G),
            Player(id = "sb-a-8", teamId = away.id, number = 8, name = "Alex Ovechkin (Practice)", position = Position.F),
            Player(id = "sb-a-77", teamId = away.id, number = 77, name = "Ray Bourque (Practice)", position = Position.D),
            Player(id = "sb-a-88", teamId = away.id, number = 88, name = "Patrick Kane (Practice)", position = Position.F)
        )
        for (player in awayPlayers) {
            teamRepo.savePlayer(player)
        }

        // Create default sandbox game
        gameRepo.createGame(
            home = home,
            away = away,
            rules = RulePack.USA_HOCKEY,
            id = "sandbox-training-game"
        )
    }
}
