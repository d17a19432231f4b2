package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.IncidentReport
import com.dordetor.domain.model.TeamSide

@Composable
private fun IncidentReportsSection(
    reports: List<IncidentReport>,
    game: Game,
    locked: Boolean,
    onAddIncident: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
) {
    // Dialog visibility lives in plain remember, so it resets when this leaves composition.
    var showAddDialog by remember { mutableStateOf(false) }
    if (showAddDialog) {
        // Only a confirm calls onAddIncident, with its arguments in the same order, then closes
        // the dialog; dismissing adds nothing.
        IncidentReportDialog(
            game = game,
            onDismiss = { showAddDialog = false },
            onConfirm = { period, clockMs, teamSide, playerId, ruleViolated, details, signature ->
                onAddIncident(period, clockMs, teamSide, playerId, ruleViolated, details, signature)
                showAddDialog = false
            }
        )
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (reports.isEmpty()) {
            Text("No official disciplinary or incident reports filed for this game.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        } else {
            for ((index, report) in reports.withIndex()) {
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.2f))) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Any side other than HOME resolves to the away team, and the next line
                        // picks the matching roster.
                        val team = if (report.team == TeamSide.HOME) game.home else game.away
                        val roster = if (report.team == TeamSide.HOME) game.homeRoster else game.awayRoster
                        // A null playerId, or one not on that side's roster, shows as "Team /
                        // Bench" instead of a player.
                        val player = roster.find { it.id == report.playerId }
                        val playerDesc = if (player != null) "#${player.number} ${player.name}" else "Team / Bench"

                        // Numbers follow list position, 1-based: the third report shows as
                        // "Incident #3".
                        Text("Incident #${index + 1}: ${report.ruleViolated}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
                        Text("Period ${report.period} @ ${formatClock(report.clockRemainingMs)} • Team: ${team.name} • Player: $playerDesc")
                        Text("Details: ${report.details}", style = MaterialTheme.typography.bodyMedium)
                        Text("Ref signature: ${report.refereeSignature}", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        // Locking hides only the add button; filed reports stay visible.
        if (!locked) {
            OutlinedButton(onClick = { showAddDialog = true }, modifier = Modifier.padding(top = 4.dp)) {
                Text("Log incident or fouls report")
            }
        }
    }
}
