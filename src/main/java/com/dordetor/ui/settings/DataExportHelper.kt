/*
 * Collects teams, players, games and up to 500 recent audit entries into one JSON export, writes
 * it to a cache file and returns a send intent carrying a content URI for it. Games include only
 * an event count, not the events themselves.
 */
package com.dordetor.ui.settings

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.dordetor.data.local.DordeTorDatabase
import com.dordetor.data.local.dordeTorJson
import kotlinx.serialization.encodeToString
import java.io.File

object DataExportHelper {

    suspend fun createExportIntent(context: Context, database: DordeTorDatabase): Intent {
        val teams = database.teamDao().getAll().map {
            ExportTeamItem(id = it.id, name = it.name, abbreviation = it.abbreviation, leagueId = it.leagueId)
        }
        val players = database.playerDao().getAll().map {
            ExportPlayerItem(id = it.id, teamId = it.teamId, number = it.number, name = it.name, position = it.position)
        }
        val allEvents = database.eventDao().getAll()
        // Grouping once lets each game find its event count by lookup; a game with no events gets
        // null, which becomes 0.
        val eventsByGame = allEvents.groupBy { it.gameId }
        val games = database.gameDao().listGames().map {
            ExportGameItem(
                id = it.id,
                homeTeamId = it.homeTeamId,
                awayTeamId = it.awayTeamId,
                createdAtEpochMs = it.createdAtEpochMs,
                eventCount = eventsByGame[it.id]?.size ?: 0
            )
        }
        // Only 500 audit entries are exported, so auditLogsCount counts those, not the whole
        // log.
        val auditLogs = database.auditLogDao().getRecent(500)

        // eventsCount counts every event, including any whose gameId matches no listed game, so it
        // can exceed the sum of eventCount values.
        val export = CompleteDataExport(
            teamsCount = teams.size,
            playersCount = players.size,
            gamesCount = games.size,
            eventsCount = allEvents.size,
            auditLogsCount = auditLogs.size,
            teams = teams,
            players = players,
            games = games,
            auditLogs = auditLogs
        )

        val json = dordeTorJson.encodeToString(export)
        // The millisecond timestamp gives each export its own file, so earlier exports remain in
        // the cache.
        val file = File(context.cacheDir, "dordetor_data_export_${System.currentTimeMillis()}.json")
        file.writeText(json)

        // getUriForFile throws if no provider with this authority covers the cache directory.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "DordeTor Complete Data Export")
            // Without this grant the receiving app could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
