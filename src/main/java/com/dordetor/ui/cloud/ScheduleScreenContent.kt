/*
 * Builds the schedule screen's top-bar actions and its scrolling list body from a ScheduleUiState
 * snapshot, the selected tab index and the games chosen for display. topBarActions wires three
 * buttons: one raises the calendar-sync dialog flag, one opens the server's spreadsheet export
 * through an ACTION_VIEW intent, and one calls the generator callback. ScheduleScreenContent sets
 * up a padded LazyColumn and hands row building to scheduleItems. scheduleItems emits items in a
 * fixed order: an optional admin panel, an empty-state card, one row per game, then a trailing
 * status line. State is read through scheduleUiStateOf and selectedTabOf rather than directly.
 */
package com.dordetor.ui.cloud

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.data.remote.GameSnapshotDto
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RowScope.topBarActions(
    uiState: State<ScheduleUiState>,
    context: Context,
    onOpenGenerator: () -> Unit,
    showCalendarSyncDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    // This only sets the shared dialog flag to true through setShowCalendarSyncDialog, and nothing
    // in this function sets it back to false.
    TextButton(onClick = { setShowCalendarSyncDialog(showCalendarSyncDialog, true) }) { Text("Sync Calendar", fontSize = 13.sp) }
    IconButton(onClick = { openScheduleExport(context, uiState) }) { Text("Excel", fontSize = 13.sp) }
    IconButton(onClick = onOpenGenerator) { Icon(Icons.Default.Settings, "Auto Scheduler") }
}

// Opens the server's spreadsheet export of the schedule in an external viewer.
private fun openScheduleExport(context: Context, uiState: State<ScheduleUiState>) {
    // trimEnd prevents a doubled slash, so a baseUrl of "x/api/" yields
    // "x/api/schedule/export.xlsx" instead of "x/api//schedule/export.xlsx".
    val exportUrl = "${scheduleUiStateOf(uiState).baseUrl.trimEnd('/')}/schedule/export.xlsx"
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(exportUrl)))
}

@Composable
internal fun ScheduleScreenContent(
    uiState: State<ScheduleUiState>,
    viewModel: ScheduleViewModel,
    displayGames: List<GameSnapshotDto>,
    scope: kotlinx.coroutines.CoroutineScope,
    onScore: (String) -> Unit,
    onCheckIn: (String) -> Unit,
    selectedTab: androidx.compose.runtime.MutableIntState,
    previewGame: androidx.compose.runtime.MutableState<GameSnapshotDto?>,
    padding: PaddingValues
) {
    // The caller's scaffold padding is applied first, then a fixed 16dp inset is added inside it,
    // and rows are spaced 8dp apart.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        scheduleItems(displayGames, uiState, selectedTab, viewModel, previewGame, scope, onScore, onCheckIn)
    }
}

private fun LazyListScope.scheduleItems(
    displayGames: List<GameSnapshotDto>,
    uiState: State<ScheduleUiState>,
    selectedTab: androidx.compose.runtime.MutableIntState,
    viewModel: ScheduleViewModel,
    previewGame: androidx.compose.runtime.MutableState<GameSnapshotDto?>,
    scope: kotlinx.coroutines.CoroutineScope,
    onScore: (String) -> Unit,
    onCheckIn: (String) -> Unit
) {
    // All three conditions must hold for the panel to appear. An admin with only one team sees no
    // panel, and the panel is also hidden on tab 2, the completed-games tab.
    if (scheduleUiStateOf(uiState).isAdmin && scheduleUiStateOf(uiState).teams.size >= 2 && selectedTabOf(selectedTab) != 2) {
        item { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { scheduleItemContent(viewModel, uiState) } }
    }

    // The empty-state card can appear below the admin panel, because both checks run
    // independently.
    if (displayGames.isEmpty()) {
        item {
            Card(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Tab 0 is today, tab 1 is upcoming and tab 2 is completed. Any other index
                    // falls through to the league-wide message.
                    val title = when (selectedTabOf(selectedTab)) {
                        0 -> "No games scheduled for today"
                        1 -> "No upcoming scheduled games"
                        2 -> "No completed games yet"
                        else -> "No games in league schedule"
                    }
                    Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    // Tab 2 and every unlisted index share the same body text, so only tabs 0 and
                    // 1 get their own hint.
                    val body = when (selectedTabOf(selectedTab)) {
                        0 -> "Only today's games can be started. Use Auto Scheduler or Add Game to create a schedule."
                        1 -> "Future games will appear here in View Only mode."
                        else -> "Scoresheets and final standings will be recorded as games finish."
                    }
                    Text(body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }

    // Rows are keyed by game id so that item state follows its game when the list changes. Compose
    // rejects duplicate keys, so ids must be unique within displayGames.
    items(displayGames, key = { it.id }) { game ->
        gameRow(game, previewGame, scope, viewModel, onScore, onCheckIn, uiState)
    }

    // The status line is always the last item and uses the error color. When status is null, no
    // item is emitted.
    scheduleUiStateOf(uiState).status?.let { status ->
        item { Text(status, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}
