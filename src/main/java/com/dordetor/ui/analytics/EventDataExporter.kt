/*
 * Writes a game's events, minus any marked undone, to a JSON or CSV file in the app cache's
 * exports folder, and hands a written file to the system share sheet. Both export methods take the
 * same Game and GameState. Each names the file from the two team abbreviations plus a
 * minute-resolution local timestamp, and writes the whole text in one pass before returning the
 * File. JSON keeps each payload's fields as typed keys, while CSV looks up player ids in both
 * rosters to fill fixed numbered and named columns. shareExportedFile only wraps an existing file
 * in a FileProvider URI, so an export must run first.
 */
package com.dordetor.ui.analytics

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.TeamSide
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object EventDataExporter {

    /**
     * Builds the whole JSON tree in memory, then writes it once with two-space indentation;
     * IOException comes from opening or writing the file.
     */
    @Throws(IOException::class, JSONException::class)
    fun exportEventsToJson(
        context: Context,
        game: Game,
        state: GameState
    ): File {
        val exportsDir = File(context.cacheDir, "exports")
        // mkdirs returns false when the folder already exists and the result is ignored; if the
        // folder truly cannot be made, opening the file later throws a FileNotFoundException,
        // which is an IOException.
        exportsDir.mkdirs()

        // Minute resolution in the device's default time zone, so two exports of the same game
        // within one minute get the same name and the second overwrites the first.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
        val file = File(
            exportsDir,
            "GameEvents_${game.home.abbreviation}_vs_${game.away.abbreviation}_$timestamp.json"
        )

        val root = JSONObject()

        // Meta info
        root.put("gameId", game.id)
        // Epoch milliseconds read separately from the filename timestamp, so the two can fall on
        // either side of a minute boundary.
        root.put("exportTimestamp", System.currentTimeMillis())
        root.put("homeTeam", JSONObject().apply {
            put("id", game.home.id)
            put("name", game.home.name)
            put("abbreviation", game.home.abbreviation)
            // The score the state holds now, even if the game is still running; the status key
            // below tells which.
            put("finalScore", state.homeScore)
        })
        root.put("awayTeam", JSONObject().apply {
            put("id", game.away.id)
            put("name", game.away.name)
            put("abbreviation", game.away.abbreviation)
            put("finalScore", state.awayScore)
        })
        root.put("currentPeriod", state.period)
        root.put("status", state.status.name)

        // Events List
        val eventsArray = JSONArray()
        // Undone events are skipped, so sequence numbers in the output can have gaps and
        // totalEvents counts only the kept events.
        state.events.filter { !it.undone }.forEach { evt ->
            val evtObj = JSONObject()
            evtObj.put("sequence", evt.sequence)
            evtObj.put("period", evt.period)
            evtObj.put("clockRemainingMs", evt.clockRemainingMs)
            // Simple name of the payload class, e.g. Goal for EventPayload.Goal; the CSV EventType
            // column uses the same string.
            evtObj.put("type", evt.payload::class.java.simpleName)

            // Append fields based on payload
            when (val p = evt.payload) {
                is EventPayload.Goal -> {
                    evtObj.put("team", p.team.name)
                    evtObj.put("scorerPlayerId", p.scorerId)
                    evtObj.put("assist1PlayerId", p.primaryAssistId)
                    evtObj.put("assist2PlayerId", p.secondaryAssistId)
                    evtObj.put("strength", p.strength.name)
                    evtObj.put("emptyNet", p.emptyNet)
                    // Only the sizes of the on-ice lists are exported, not the players in them.
                    evtObj.put("onIceHomeCount", p.homeOnIce.size)
                    evtObj.put("onIceAwayCount", p.awayOnIce.size)
                    // org.json's put removes the key when the value is null, so a goal with no
                    // zone has no zone key at all rather than zone: null.
                    evtObj.put("zone", p.zone?.name)
                }
                is EventPayload.Penalty -> {
                    evtObj.put("team", p.team.name)
                    evtObj.put("playerId", p.playerId)
                    evtObj.put("infraction", p.infraction)
                    evtObj.put("kind", p.kind.name)
                    // Integer division truncates: 150000 ms gives 2, and anything under 60000 ms
                    // gives 0.
                    evtObj.put("durationMinutes", p.durationMs / 60000L)
                }
                is EventPayload.Shot -> {
                    evtObj.put("team", p.team.name)
                    evtObj.put("shooterPlayerId", p.shooterId)
                    evtObj.put("outcome", p.outcome.name)
                    evtObj.put("zone", p.zone?.name)
                }
                is EventPayload.Faceoff -> {
                    // Faceoffs record the winning side under winner instead of team.
                    evtObj.put("winner", p.winner.name)
                    evtObj.put("winnerId", p.winnerPlayerId)
                    evtObj.put("loserId", p.loserPlayerId)
                }
                is EventPayload.GoalieChange -> {
                    evtObj.put("team", p.team.name)
                    evtObj.put("goalieId", p.goalieId)
                }
                is EventPayload.PeriodStart -> {
                    evtObj.put("periodNumber", p.periodNumber)
                }
                is EventPayload.PeriodEnd -> {
                    evtObj.put("periodNumber", p.periodNumber)
                }
                is EventPayload.Timeout -> {
                    evtObj.put("team", p.team.name)
                }
                else -> {
                    // Other payloads carry only the common fields
                }
            }
            eventsArray.put(evtObj)
        }
        root.put("totalEvents", eventsArray.length())
        root.put("events", eventsArray)

        // use closes the stream even when write throws; toByteArray encodes the text as UTF-8.
        FileOutputStream(file).use { it.write(root.toString(2).toByteArray()) }
        return file
    }

    /**
     * Same file naming and undone-event filtering as the JSON export, but one twelve-column row
     * per event, with player ids looked up in both rosters.
     */
    @Throws(IOException::class)
    fun exportEventsToCsv(
        context: Context,
        game: Game,
        state: GameState
    ): File {
        val exportsDir = File(context.cacheDir, "exports")
        exportsDir.mkdirs()

        val timestamp = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
        val file = File(
            exportsDir,
            "GameEvents_${game.home.abbreviation}_vs_${game.away.abbreviation}_$timestamp.csv"
        )

        // Look up players for number and name resolution
        val allPlayers = (game.homeRoster + game.awayRoster).associateBy { it.id }

        // Rows are collected in memory and written once; in allPlayers, an id on both rosters maps
        // to the away player, because associateBy keeps the last match.
        val sb = StringBuilder()
        // Every row must keep these twelve columns in this order; each branch below fills only the
        // variables it uses and leaves the rest empty.
        sb.append("Sequence,Period,Timestamp,Team,EventType,PlayerNumber,PlayerName,Details,Infraction,DurationMinutes,Zone,Outcome\n")

        state.events.filter { !it.undone }.forEach { evt ->
            val seq = evt.sequence
            val per = evt.period
            // Clock time remaining as formatted by formatClock, not a wall-clock time.
            val ts = formatClock(evt.clockRemainingMs)
            val type = evt.payload::class.java.simpleName

            var teamStr = ""
            var playerNum = ""
            var playerName = ""
            var details = ""
            var infraction = ""
            var duration = ""
            var zone = ""
            var outcome = ""

            when (val p = evt.payload) {
                is EventPayload.Goal -> {
                    // Any side other than HOME is labelled with the away abbreviation.
                    teamStr = if (p.team == TeamSide.HOME) game.home.abbreviation else game.away.abbreviation
                    // A null scorer id, or an id missing from both rosters, leaves both number and
                    // name blank.
                    val player = p.scorerId?.let { allPlayers[it] }
                    playerNum = player?.number?.toString() ?: ""
                    playerName = player?.name ?: ""
                    // Yields the strength enum name, with " [EN]" appended for an empty-net goal.
                    details = "Strength: ${p.strength.name}${if (p.emptyNet) " [EN]" else ""}"
                    zone = p.zone?.name ?: ""
                }
                is EventPayload.Penalty -> {
                    teamStr = if (p.team == TeamSide.HOME) game.home.abbreviation else game.away.abbreviation
                    val player = p.playerId?.let { allPlayers[it] }
                    playerNum = player?.number?.toString() ?: ""
                    playerName = player?.name ?: ""
                    // Commas become spaces even though this column is also quoted below.
                    infraction = p.infraction?.replace(",", " ") ?: ""
                    duration = (p.durationMs / 60000L).toString()
                    details = "Kind: ${p.kind.name}"
                }
                is EventPayload.Shot -> {
                    teamStr = if (p.team == TeamSide.HOME) game.home.abbreviation else game.away.abbreviation
                    val player = p.shooterId?.let { allPlayers[it] }
                    playerNum = player?.number?.toString() ?: ""
                    playerName = player?.name ?: ""
                    zone = p.zone?.name ?: ""
                    outcome = p.outcome.name
                }
                is EventPayload.Faceoff -> {
                    val win = p.winnerPlayerId?.let { allPlayers[it] }
                    val loss = p.loserPlayerId?.let { allPlayers[it] }
                    // Falls back from roster name to raw id to blank, so a winner missing from
                    // both rosters shows as Winner: <id> (vs <loser name>).
                    val winName = win?.name ?: p.winnerPlayerId ?: ""
                    val lossName = loss?.name ?: p.loserPlayerId ?: ""
                    playerName = "Winner: $winName (vs $lossName)"
                    teamStr = if (p.winner == TeamSide.HOME) game.home.abbreviation else game.away.abbreviation
                }
                is EventPayload.Timeout -> {
                    teamStr = if (p.team == TeamSide.HOME) game.home.abbreviation else game.away.abbreviation
                    details = "30s Timeout Called"
                }
                is EventPayload.PeriodStart -> {
                    details = "Period ${p.periodNumber} Started"
                }
                is EventPayload.PeriodEnd -> {
                    details = "Period ${p.periodNumber} Ended"
                }
                else -> {
                    // Payloads with no branch of their own, GoalieChange among them although the
                    // JSON export handles it, fall back to toString with commas turned into
                    // spaces.
                    details = evt.payload.toString().replace(",", " ")
                }
            }

            // Only PlayerName, Details and Infraction are quoted, with inner double quotes doubled
            // as CSV escaping requires; the other nine columns are written raw.
            sb.append("$seq,$per,$ts,$teamStr,$type,$playerNum,\"${playerName.replace("\"", "\"\"")}\",\"${details.replace("\"", "\"\"")}\",\"${infraction.replace("\"", "\"\"")}\",$duration,$zone,$outcome\n")
        }

        FileOutputStream(file).use { it.write(sb.toString().toByteArray()) }
        return file
    }

    /**
     * getUriForFile throws IllegalArgumentException if the file lies outside the paths configured
     * for the provider with this authority.
     */
    fun shareExportedFile(context: Context, file: File, mimeType: String) {
        val fileUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, fileUri)
            putExtra(Intent.EXTRA_SUBJECT, file.name)
            // Lets the receiving app read the content URI without holding a storage permission.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }

        // The title ends with the file extension, e.g. (json) or (csv).
        val chooser = Intent.createChooser(shareIntent, "Share Game Events (${file.name.substringAfterLast('.')})")
        // Needed so startActivity works when context is not an Activity, such as an application
        // context.
        chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(chooser)
    }
}
