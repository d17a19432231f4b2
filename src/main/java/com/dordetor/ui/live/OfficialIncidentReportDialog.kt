/*
 * Collects a referee's incident report about one penalty and hands every field to onSubmit in a
 * single call. The game context (period, clock, team, player id, infraction and event id) arrives
 * as parameters and is passed back unchanged. The form fields live in remembered state that starts
 * fresh each time the dialog enters composition. The header line is built from the roster and team
 * name of the given side, and the submit button stays disabled until both the reporting official
 * and the description hold non-blank text.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.DisciplinaryRecommendation
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.IncidentCategory
import com.dordetor.domain.model.TeamSide

/**
 * Referee's confidential incident report for a major penalty. [onSubmit] receives period, clock,
 * team, player id, infraction, penalty event id, reporter name and role, category, description,
 * witnesses, action taken and the disciplinary recommendation.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OfficialIncidentReportDialog(
    game: Game,
    team: TeamSide,
    playerId: String?,
    infraction: String,
    period: Int,
    clockMs: Long,
    eventId: String?,
    onDismiss: () -> Unit,
    onSubmit: (
        Int, Long, TeamSide, String?, String, String?, String, String,
        IncidentCategory, String, String, String, DisciplinaryRecommendation,
    ) -> Unit,
) {
    // Form state is held here, not in the caller, so closing the dialog discards an unsent report.
    // Role starts as "Referee", and category and recommendation start on OTHER and
    // AUTOMATIC_1_GAME.
    var reporterName by remember { mutableStateOf("") }
    var reporterRole by remember { mutableStateOf("Referee") }
    var category by remember { mutableStateOf(IncidentCategory.OTHER) }
    var description by remember { mutableStateOf("") }
    var witnesses by remember { mutableStateOf("") }
    var actionTaken by remember { mutableStateOf("") }
    var recommendation by remember { mutableStateOf(DisciplinaryRecommendation.AUTOMATIC_1_GAME) }
    // Roster and team name follow the same side: HOME reads the home fields and any other TeamSide
    // reads the away ones.
    val roster = if (team == TeamSide.HOME) game.homeRoster else game.awayRoster
    // Null when playerId is null or matches nobody on that roster; the header then drops the
    // number-and-name part and keeps infraction, team, period and clock.
    val player = roster.firstOrNull { it.id == playerId }
    val teamName = if (team == TeamSide.HOME) game.home.name else game.away.name
    // onSubmit takes thirteen positional arguments, several of them String. Reordering them in the
    // call below still compiles but silently swaps fields, so keep the order the KDoc lists.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Official incident report") },
        text = {
            Column(
                Modifier.heightIn(max = 560.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "$infraction · $teamName${player?.let { " · #${it.number} ${it.name}" } ?: ""} · P$period ${formatClock(clockMs)}",
                    style = MaterialTheme.typography.bodyMedium,
                )
                OutlinedTextField(reporterName, { reporterName = it }, label = { Text("Reporting official") }, singleLine = true)
                OutlinedTextField(reporterRole, { reporterRole = it }, label = { Text("Role") }, singleLine = true)
                Text("Category", style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One chip per IncidentCategory entry, in declaration order, with each
                    // underscore in the name shown as a space. Tapping a chip replaces the single
                    // selection.
                    IncidentCategory.entries.forEach { c ->
                        FilterChip(selected = c == category, onClick = { category = c }, label = { Text(c.name.replace('_', ' ')) })
                    }
                }
                // Description, witnesses and action taken are trimmed only at submit. Witnesses
                // and action taken have no check, so they may be sent as empty strings.
                OutlinedTextField(description, { description = it }, label = { Text("What happened") }, minLines = 3)
                OutlinedTextField(witnesses, { witnesses = it }, label = { Text("Witnesses") })
                OutlinedTextField(actionTaken, { actionTaken = it }, label = { Text("Action taken") })
                Text("Recommendation", style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Same single-choice chip pattern as the category row. The starting choice,
                    // AUTOMATIC_1_GAME, is labelled "AUTOMATIC 1 GAME".
                    DisciplinaryRecommendation.entries.forEach { r ->
                        FilterChip(selected = r == recommendation, onClick = { recommendation = r }, label = { Text(r.name.replace('_', ' ')) })
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSubmit(
                        period, clockMs, team, playerId, infraction, eventId, reporterName.trim(), reporterRole.trim(),
                        category, description.trim(), witnesses.trim(), actionTaken.trim(), recommendation,
                    )
                },
                enabled = reporterName.isNotBlank() && description.isNotBlank(),
            ) { Text("Submit report") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
