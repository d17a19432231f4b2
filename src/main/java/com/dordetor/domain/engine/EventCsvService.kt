/*
 * Converts between game events and a twelve-column CSV text used for offline entry.
 * generateBlankTemplate writes the header, "#" note lines and sample rows. parseCsv reads such
 * text back into CsvEventRow values, skipping blank, "#" and header lines and filling defaults for
 * missing or unparseable cells. exportGameEventsAsCsv walks an event log, drops undone events, and
 * writes one row per Goal, Penalty, Shot or Faceoff, with player ids replaced by jersey numbers
 * from both rosters. Template and export share CSV_HEADER, while parseCsv only recognises the
 * header by its "Period," prefix.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide

object EventCsvService {

    /**
     * Column order must match the positional indexes read in parseCsv and the cell order written
     * in exportGameEventsAsCsv, so every row carries twelve cells separated by eleven commas.
     */
    const val CSV_HEADER = "Period,TimeRemaining,Team,EventType,PlayerNumber,Assist1Number,Assist2Number,PenaltyKind,PenaltyInfraction,PenaltyMinutes,ShotOutcome,LoserPlayerNumber"

    /**
     * Returns a CSV template with the header, comment lines and example rows.
     */
    fun generateBlankTemplate(): String {
        val sb = StringBuilder()
        sb.appendLine(CSV_HEADER)
        sb.appendLine("# DordeTor Offline Event Template")
        sb.appendLine("# Allowed EventType: GOAL, PENALTY, SHOT, FACEOFF")
        sb.appendLine("# Team: HOME or AWAY")
        // Each sample row keeps all twelve positions and leaves the unused ones empty; the GOAL
        // row, for example, fills only columns 0 to 6.
        sb.appendLine("1,14:30,HOME,GOAL,19,88,7,,,,,")
        sb.appendLine("1,11:15,AWAY,PENALTY,24,,,MINOR,Tripping,2,,")
        sb.appendLine("1,09:42,HOME,SHOT,88,,,,,,ON_GOAL,")
        sb.appendLine("1,05:00,HOME,FACEOFF,19,,,,,,,9")
        return sb.toString()
    }

    /**
     * Parses inputted CSV strings into standard CsvEventRow property types.
     */
    fun parseCsv(content: String): List<CsvEventRow> {
        val rows = mutableListOf<CsvEventRow>()
        val lines = content.lines()
        for (rawLine in lines) {
            val line = rawLine.trim()
            // The header is skipped only by its exact "Period," prefix, so a header in different
            // case would be parsed as a data row full of defaults.
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("Period,")) continue

            // The split has no quote handling, so a comma inside a cell shifts every later column;
            // export writes infractions with commas turned into ";" so they stay in one cell.
            val cols = line.split(",").map { it.trim() }
            // A line made only of commas, such as ",,,", yields all-empty cells and is dropped.
            if (cols.all { it.isEmpty() }) continue

            // Defaults apply when a cell is absent or unparseable: period 1, time "15:00", team
            // HOME.
            val period = cols.getOrNull(0)?.toIntOrNull() ?: 1
            val time = cols.getOrNull(1)?.takeIf { it.isNotBlank() } ?: "15:00"
            val teamStr = cols.getOrNull(2)?.uppercase() ?: "HOME"
            // Team is chosen by its first letter only, so "AWAY" or "a" gives AWAY and anything
            // else, including an empty cell, gives HOME.
            val team = if (teamStr.startsWith("A")) TeamSide.AWAY else TeamSide.HOME
            
            // The type is kept as uppercased text without validation; an empty cell that is
            // present gives "" rather than "GOAL", because the default only covers a missing
            // column.
            val eventType = cols.getOrNull(3)?.uppercase() ?: "GOAL"
            
            val playerNum = cols.getOrNull(4)?.toIntOrNull()
            val a1Num = cols.getOrNull(5)?.toIntOrNull()
            val a2Num = cols.getOrNull(6)?.toIntOrNull()
            
            val penKindStr = cols.getOrNull(7)?.uppercase() ?: "MINOR"
            // Substrings are tested in order: "DOUBLE_MINOR" matches DOUBLE first,
            // "GAME_MISCONDUCT" needs MISC and GAME before the plain MISC test, "PENALTY_SHOT"
            // reaches SHOT, and empty or unknown text gives MINOR.
            val penKind = when {
                penKindStr.contains("DOUBLE") -> PenaltyKind.DOUBLE_MINOR
                penKindStr.contains("MAJOR") -> PenaltyKind.MAJOR
                penKindStr.contains("MISC") && penKindStr.contains("GAME") -> PenaltyKind.GAME_MISCONDUCT
                penKindStr.contains("MISC") -> PenaltyKind.MISCONDUCT
                penKindStr.contains("SHOT") -> PenaltyKind.PENALTY_SHOT
                else -> PenaltyKind.MINOR
            }
            
            val infraction = cols.getOrNull(8)?.takeIf { it.isNotBlank() }
            // Minutes default to 2 when the cell is empty or non-numeric, on every row type.
            val penMins = cols.getOrNull(9)?.toIntOrNull() ?: 2
            
            val shotOutStr = cols.getOrNull(10)?.uppercase() ?: "ON_GOAL"
            // Outcome is also matched by substring; "ON_GOAL", empty or unknown text all give
            // ON_GOAL.
            val shotOutcome = when {
                shotOutStr.contains("MISS") -> ShotOutcome.MISS
                shotOutStr.contains("BLOCK") -> ShotOutcome.BLOCK
                else -> ShotOutcome.ON_GOAL
            }
            
            val loserNum = cols.getOrNull(11)?.toIntOrNull()

            rows.add(
                CsvEventRow(
                    period = period,
                    timeRemaining = time,
                    team = team,
                    eventType = eventType,
                    playerNumber = playerNum,
                    assist1Number = a1Num,
                    assist2Number = a2Num,
                    penaltyKind = penKind,
                    penaltyInfraction = infraction,
                    penaltyMinutes = penMins,
                    shotOutcome = shotOutcome,
                    loserPlayerNumber = loserNum
                )
            )
        }
        return rows
    }

    /**
     * Generates game events log in CSV structural layout with player jersey replacements.
     */
    fun exportGameEventsAsCsv(events: List<Event>, homeRoster: List<Player>, awayRoster: List<Player>): String {
        // If an id appears in both rosters, associate keeps the later, away, number; ids not found
        // in either roster produce an empty cell.
        val rosterMap = (homeRoster + awayRoster).associate { it.id to it.number }
        val sb = StringBuilder()
        sb.appendLine(CSV_HEADER)

        for (ev in events) {
            // Ignore undone events
            if (ev.undone) continue
            
            val remMs = ev.clockRemainingMs
            // Milliseconds become zero-padded mm:ss, with negatives clamped to zero; for example
            // 583500 ms becomes 583 s, then 9 min and 43 s, written as "09:43".
            val totalSec = (remMs / 1000L).coerceAtLeast(0L)
            val min = totalSec / 60
            val sec = totalSec % 60
            val timeStr = "${min.toString().padStart(2, '0')}:${sec.toString().padStart(2, '0')}"
            
            val payload = ev.payload
            if (payload is EventPayload.Goal) {
                val scorerNum = payload.scorerId?.let { rosterMap[it]?.toString() } ?: ""
                val a1Num = payload.primaryAssistId?.let { rosterMap[it]?.toString() } ?: ""
                val a2Num = payload.secondaryAssistId?.let { rosterMap[it]?.toString() } ?: ""
                sb.appendLine("${ev.period},$timeStr,${payload.team},GOAL,$scorerNum,$a1Num,$a2Num,,,,,")
            } else if (payload is EventPayload.Penalty) {
                val playerNum = payload.playerId?.let { rosterMap[it]?.toString() } ?: ""
                // The duration is truncated to whole minutes, so 150000 ms is written as 2.
                val min = (payload.durationMs / 60000L).toInt()
                sb.appendLine("${ev.period},$timeStr,${payload.team},PENALTY,$playerNum,,,${payload.kind},${payload.infraction?.replace(",", ";") ?: ""},$min,,")
            } else if (payload is EventPayload.Shot) {
                val playerNum = payload.shooterId?.let { rosterMap[it]?.toString() } ?: ""
                sb.appendLine("${ev.period},$timeStr,${payload.team},SHOT,$playerNum,,,,,,${payload.outcome},")
            } else if (payload is EventPayload.Faceoff) {
                val winnerNum = payload.winnerPlayerId?.let { rosterMap[it]?.toString() } ?: ""
                val loserNum = payload.loserPlayerId?.let { rosterMap[it]?.toString() } ?: ""
                // The Team column holds the winning side, and the loser's number goes in the last
                // column; any other payload type writes no row.
                sb.appendLine("${ev.period},$timeStr,${payload.winner},FACEOFF,$winnerNum,,,,,,,$loserNum")
            }
        }
        return sb.toString()
    }
}
