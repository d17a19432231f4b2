package com.dordetor.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.DisciplinaryRecommendation
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.IncidentCategory
import com.dordetor.domain.model.TeamSide

@Composable
private fun PenaltyInfractionList(
    unfiledPenalties: List<Pair<Event, EventPayload.Penalty>>,
    uiState: State<LiveUiState>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Major / Misconduct infractions were assessed during this game:",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
        )
        // With an empty list only the heading and the closing note are shown.
        for ((evt, pen) in unfiledPenalties) {
            // Any side other than HOME takes the away name, and a missing game or team name is
            // interpolated as the text "null".
            val teamName = if (pen.team == TeamSide.HOME) {
                uiState.value.game?.home?.name
            } else {
                uiState.value.game?.away?.name
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f),
            ) {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A null infraction falls back to the word "Infraction" so the row never
                    // starts with a blank reason.
                    Text(
                        text = "${pen.kind.name}: ${pen.infraction ?: "Infraction"} · $teamName",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Period shown with a "P" prefix, e.g. period 2 renders "P2".
                    Text(
                        text = "P${evt.period}",
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        Text(
            text = "Official USA Hockey & Hockey Canada disciplinary rules require a confidential referee narrative report submitted to league disciplinary directors.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun IncidentPromptButton(
    firstUnfiled: Pair<Event, EventPayload.Penalty>,
    showIncidentPromptDialog: MutableState<Boolean>,
    activeIncidentPenalty: MutableState<Pair<Event, EventPayload.Penalty>?>,
) {
    // Only firstUnfiled becomes active, so each click starts a report for one penalty; the prompt
    // is hidden in the same click.
    Button(
        onClick = {
            showIncidentPromptDialog.value = false
            activeIncidentPenalty.value = firstUnfiled
        },
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
    ) {
        // The icon is decorative, since the Text label beside it names the action.
        Icon(Icons.Filled.Description, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("File report")
    }
}

@Composable
private fun OpenSheetButton(
    onOpenSheet: () -> Unit,
    showIncidentPromptDialog: MutableState<Boolean>,
) {
    // The prompt is hidden before onOpenSheet runs, so it does not stay open when the sheet is
    // opened.
    TextButton(
        onClick = {
            showIncidentPromptDialog.value = false
            onOpenSheet()
        },
    ) {
        Icon(Icons.Filled.List, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("Score sheet")
    }
}

// Records the incident report, clears the pending penalty and opens the score sheet.
@Suppress("LongParameterList")
private fun submitIncidentReport(
    viewModel: LiveGameViewModel,
    onOpenSheet: () -> Unit,
    activeIncidentPenalty: MutableState<Pair<Event, EventPayload.Penalty>?>,
    period: Int,
    clock: Long,
    team: TeamSide,
    playerId: String?,
    rule: String,
    details: String,
    signature: String,
    penaltyId: String?,
    category: IncidentCategory,
    badge: String?,
    location: String?,
    injury: String?,
    recommendation: DisciplinaryRecommendation,
) {
    // The pending penalty is cleared and the sheet opened only after addIncidentReport returns, so
    // an exception there leaves activeIncidentPenalty set and the sheet closed.
    viewModel.addIncidentReport(
        period,
        clock,
        team,
        playerId,
        rule,
        details,
        signature,
        penaltyId,
        category,
        badge,
        location,
        injury,
        recommendation,
    )
    activeIncidentPenalty.value = null
    onOpenSheet()
}
