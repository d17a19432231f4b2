/*
 * Periodically scans a game schedule for games starting within the next hour and posts one
 * reminder notification per participant role. startMonitoring drives a loop on the injected scope
 * that calls checkUpcomingOneHourGames. That call takes the cloud schedule, or the dev seed when
 * the cloud schedule fails or is empty, drops closed games and games outside the window, resolves
 * roles from rosters and settings, and builds payloads through the companion helpers. notifiedKeys
 * is the only state kept between checks. triggerNow posts directly and never reads or writes it.
 */
package com.dordetor.service

import android.content.Context
import android.util.Log
import com.dordetor.data.local.DevScheduleSeeder
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.ServerSettings
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.model.PreGameNotificationPayload
import com.dordetor.domain.model.PreGameReminderEvaluator
import com.dordetor.domain.model.ScheduledParticipantRole
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Pre-game reminder checker. Evaluates every 60 seconds while its scope is active.
 *
 * Unless a role is forced, the same scheduled game never notifies the same role more than once
 * per scheduler instance. Roles are resolved from the signed-in user's [ServerSettings].
 */
class PreGameReminderScheduler(
    private val context: Context,
    private val teams: TeamRepository,
    private val games: GameRepository,
    private val cloudApi: CloudApi,
    private val settings: SettingsStore,
    private val scope: CoroutineScope,
) {
    /**
     * Holds one "gameId:ROLE" key per reminder already sent, so a game still inside the window on
     * the next tick is not posted again. The shown code only adds keys and never removes them, so
     * a key blocks that pair for the life of this instance. The set is synchronized because checks
     * can run from the loop and from direct callers.
     */
    private val notifiedKeys = Collections.synchronizedSet(mutableSetOf<String>())

    fun startMonitoring() {
        scope.launch {
            // Initial delay before the first evaluation.
            delay(2_500)
            while (isActive) {
                // Catching here lets a failed check be logged while the loop keeps running on the
                // next interval.
                try {
                    checkUpcomingOneHourGames()
                } catch (t: Throwable) {
                    Log.w(TAG, "Pre-game reminder check failed: ${t.message}")
                }
                delay(CHECK_INTERVAL_MS)
            }
        }
    }

    /**
     * Checks the cloud schedule (or the dev seed when it is empty or unavailable) for games
     * starting within one hour. A forced role skips the dedupe keys.
     */
    suspend fun checkUpcomingOneHourGames(
        forceRole: com.dordetor.domain.model.ScheduledParticipantRole? = null,
    ): List<PreGameNotificationPayload> {
        val serverSettings = settings.current()
        val cloudGames = runCatching { cloudApi.schedule() }.getOrNull()
        val scheduleGames = cloudGames?.takeIf { it.isNotEmpty() }
            ?: DevScheduleSeeder.getOrSeedSchedule(teams = teams, games = games)
        val nowMs = System.currentTimeMillis()
        val dispatched = mutableListOf<PreGameNotificationPayload>()

        for (game in scheduleGames) {
            // Status matching ignores case, so "final" and "FINAL" are both skipped.
            if (game.status.equals("FINAL", ignoreCase = true) ||
                game.status.equals("CANCELLED", ignoreCase = true) ||
                game.status.equals("POSTPONED", ignoreCase = true) ||
                game.status.equals("FORFEIT", ignoreCase = true)
            ) continue

            // Games with a missing or unparseable start time are skipped rather than failing the
            // whole check.
            val startMs = parseEpochMs(game.scheduledStartUtc) ?: continue
            if (!PreGameReminderEvaluator.isWithinOneHourWindow(startMs, nowMs)) continue

            // A forced role replaces role resolution entirely, so every in-window game gets
            // exactly that one role.
            val roles = forceRole?.let { listOf(it) }
                ?: resolveUserScheduledRolesForGame(game, serverSettings)

            for (role in roles) {
                val dedupeKey = "${game.id}:${role.name}"
                // add returns false when the key is already present. For example, "g7:PLAYER"
                // posts on the first tick and is skipped on later ones. Forced checks never add
                // keys, so a forced reminder does not use up the normal one.
                if (forceRole == null && !notifiedKeys.add(dedupeKey)) {
                    continue
                }
                val payload = buildPayloadForGame(game, role)
                DordeTorMessagingService.postPreGameReminderNotification(context, payload)
                dispatched.add(payload)
            }
        }
        return dispatched
    }

    /** Sends an immediate reminder for a specific game/role. */
    fun triggerNow(
        game: GameSnapshotDto,
        role: com.dordetor.domain.model.ScheduledParticipantRole,
    ): PreGameNotificationPayload {
        val payload = buildPayloadForGame(game, role)
        DordeTorMessagingService.postPreGameReminderNotification(context, payload)
        return payload
    }

    private suspend fun resolveUserScheduledRolesForGame(
        game: GameSnapshotDto,
        serverSettings: ServerSettings,
    ): List<com.dordetor.domain.model.ScheduledParticipantRole> {
        // Signed-out users get only the scorekeeper reminder, and no roster lookup is done.
        if (!serverSettings.signedIn) {
            return listOf(com.dordetor.domain.model.ScheduledParticipantRole.SCOREKEEPER)
        }

        // A roster that fails to load counts as empty, so the player match simply finds nobody.
        val homeRoster = runCatching { teams.roster(game.homeTeamId) }.getOrDefault(emptyList())
        val awayRoster = runCatching { teams.roster(game.awayTeamId) }.getOrDefault(emptyList())
        // The playerId and email comparisons are each skipped when blank, so empty settings cannot
        // match players whose fields are also empty.
        val playerInGame = (homeRoster + awayRoster).firstOrNull { player ->
            (serverSettings.playerId.isNotBlank() && player.id == serverSettings.playerId) ||
                (serverSettings.email.isNotBlank() && player.email.equals(serverSettings.email, ignoreCase = true))
        }

        // The team falls back from the settings team, to the matched player's team, to the home
        // team.
        val effectiveTeamId = serverSettings.teamId.ifBlank {
            playerInGame?.teamId ?: game.homeTeamId
        }

        // Referee status is inferred from any role text containing "Ref" or "Official", ignoring
        // case.
        val resolved = PreGameReminderEvaluator.resolveScheduledRoles(
            userTeamId = effectiveTeamId,
            homeTeamId = game.homeTeamId,
            awayTeamId = game.awayTeamId,
            userRoles = serverSettings.roles,
            playerPosition = playerInGame?.position,
            isAssignedReferee = serverSettings.roles.any { it.contains("Ref", ignoreCase = true) || it.contains("Official", ignoreCase = true) },
            isAssignedScorekeeper = serverSettings.canScore(),
        )
        // When the evaluator returns no roles, the game still gets a player reminder.
        return resolved.ifEmpty {
            listOf(com.dordetor.domain.model.ScheduledParticipantRole.PLAYER)
        }
    }

    companion object {
        private const val TAG = "PreGameReminder"
        private const val CHECK_INTERVAL_MS = 60_000L

        fun parseEpochMs(rawUtc: String?): Long? {
            if (rawUtc.isNullOrBlank()) return null
            // Instant.parse needs an ISO-8601 instant with a trailing Z. Any other format yields
            // null instead of throwing.
            return runCatching { Instant.parse(rawUtc).toEpochMilli() }.getOrNull()
        }

        fun formatStartTimeShort(rawUtc: String?): String {
            if (rawUtc.isNullOrBlank()) return "In 1 Hour"
            return runCatching {
                val instant = Instant.parse(rawUtc)
                // The time is rendered in the device's default zone. A blank input and a parse
                // failure both produce the same "In 1 Hour" text.
                DateTimeFormatter.ofPattern("EEE, MMM d · h:mm a")
                    .format(instant.atZone(ZoneId.systemDefault()))
            }.getOrDefault("In 1 Hour")
        }

        /**
         * A null start time becomes now plus 3600 seconds. The formatted time still uses the raw
         * null, so it reads "In 1 Hour".
         */
        fun buildPayloadForGame(
            game: GameSnapshotDto,
            role: com.dordetor.domain.model.ScheduledParticipantRole,
        ): PreGameNotificationPayload = PreGameNotificationPayload(
            gameId = game.id,
            homeTeamName = game.homeName,
            awayTeamName = game.awayName,
            scheduledStartUtc = game.scheduledStartUtc ?: Instant.now().plusSeconds(3600).toString(),
            scheduledTimeFormatted = formatStartTimeShort(game.scheduledStartUtc),
            rinkName = game.rink ?: "Centennial Arena — Rink 1",
            divisionName = game.divisionId ?: "AAA",
            role = role,
        )
    }
}
