/*
 * Holds a serializable export snapshot: teams, players, games and audit logs, with their counts, a
 * format version and an export timestamp.
 */
package com.dordetor.ui.settings

import com.dordetor.data.local.AuditLogEntity
import kotlinx.serialization.Serializable

/**
 * The timestamp defaults to construction time in epoch milliseconds; the counts are set by the
 * caller, not derived from the lists.
 */
@Serializable
data class CompleteDataExport(
    val exportVersion: String = "1.0",
    val exportedAtEpochMs: Long = System.currentTimeMillis(),
    val teamsCount: Int,
    val playersCount: Int,
    val gamesCount: Int,
    val eventsCount: Int,
    val auditLogsCount: Int,
    val teams: List<ExportTeamItem>,
    val players: List<ExportPlayerItem>,
    val games: List<ExportGameItem>,
    val auditLogs: List<AuditLogEntity>
)
