/*
 * Shows a two-tab dialog that moves game events in and out of the app as CSV text through the
 * clipboard. The first tab copies either a blank template or the recorded events, serialized by
 * EventCsvService with both rosters, and previews the template. The second tab takes pasted or
 * typed CSV, parses it on confirm, and turns each parsed CsvEventRow into a BatchEventDraft by
 * matching jersey numbers against the rosters. The selected tab, input text and parse error live
 * in remembered Compose state, and the caller receives drafts through onImportDrafts before
 * onDismiss runs.
 */
package com.dordetor.ui.live

import android.content.ClipData
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.unit.dp
import com.dordetor.domain.engine.CsvEventRow
import com.dordetor.domain.engine.EventCsvService
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.launch

/**
 * Renders the dialog from the given events and rosters, which are read only when exporting or
 * converting rows. All results leave through the three callbacks: imported drafts go to
 * onImportDrafts, messages go to onShowFeedback, and closing goes through onDismiss.
 */
@Composable
fun CsvImportExportDialog(
    events: List<Event>,
    homeRoster: List<Player>,
    awayRoster: List<Player>,
    onImportDrafts: (List<BatchEventDraft>) -> Unit,
    onShowFeedback: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The index also decides which confirm button is shown, so adding a tab means updating both
    // the confirm slot and the content branch.
    var selectedTab by remember { mutableIntStateOf(0) } // 0 = Export Template, 1 = Import CSV
    var csvInput by remember { mutableStateOf("") }
    // Holds a message only after a failed import. It is cleared when the user edits the text
    // field.
    var parseError by remember { mutableStateOf<String?>(null) }
    // setClipEntry and getClipEntry are suspending calls, so the click handlers launch them in
    // this scope instead of running them inline.
    val scope = rememberCoroutineScope()
    val clipboard: Clipboard = LocalClipboard.current

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (selectedTab == 1) {
                // Parsing happens only on this click, not while typing, so the text field never
                // shows parse results live.
                Button(
                    onClick = {
                        val rows = EventCsvService.parseCsv(csvInput)
                        if (rows.isEmpty()) {
                            // The dialog stays open so the user can correct the input; the message
                            // remains until the next edit in the text field.
                            parseError = "No valid event rows found in CSV."
                        } else {
                            // Every parsed row becomes one draft in the same order, and none are
                            // filtered out here, even if no roster player matches.
                            val drafts = rows.map { row ->
                                row.toBatchDraft(homeRoster, awayRoster)
                            }
                            // Drafts are handed over before dismissing, so the caller already
                            // holds them when the dialog closes.
                            onImportDrafts(drafts)
                            onDismiss()
                        }
                    },
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Text("Import to Batch Entry")
                }
            } else {
                // The export tab has nothing to commit, so its confirm button only closes the
                // dialog.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Text("Done")
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.heightIn(min = 48.dp),
            ) {
                Text("Cancel")
            }
        },
        title = { Text("CSV Import & Export") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Tabs
                SecondaryScrollableTabRow(selectedTabIndex = selectedTab) {
                    Tab(
                        selected = selectedTab == 0,
                        onClick = { selectedTab = 0 },
                        text = { Text("Blank Template & Export") },
                    )
                    Tab(
                        selected = selectedTab == 1,
                        onClick = { selectedTab = 1 },
                        text = { Text("Import Offline CSV") },
                    )
                }

                if (selectedTab == 0) {
                    // TAB 1: TEMPLATE & EXPORT
                    Text(
                        text = "Download or copy blank CSV templates to record events offline, or export recorded game events.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Copy blank template
                        Button(
                            onClick = {
                                val template = EventCsvService.generateBlankTemplate()
                                scope.launch {
                                    // The write runs asynchronously, and the feedback on the next
                                    // line is shown right after launching it, without waiting for
                                    // the write to finish.
                                    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("template", template)))
                                }
                                onShowFeedback("Blank CSV template copied to clipboard!")
                            },
                            modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                        ) {
                            Text("Copy Blank Template")
                        }

                        // Copy recorded events
                        OutlinedButton(
                            onClick = {
                                val csv = EventCsvService.exportGameEventsAsCsv(events, homeRoster, awayRoster)
                                scope.launch {
                                    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("csv", csv)))
                                }
                                onShowFeedback("Game events CSV copied to clipboard!")
                            },
                            modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                        ) {
                            Text("Copy Events (Save)")
                        }
                    }

                    Spacer(Modifier.height(4.dp))
                    Text(text = "Template Preview:", style = MaterialTheme.typography.labelMedium)
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                    ) {
                        // The template is generated again on each recomposition of this tab rather
                        // than cached.
                        Text(
                            text = EventCsvService.generateBlankTemplate(),
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(12.dp),
                        )
                    }
                } else {
                    // TAB 2: IMPORT OFFLINE CSV
                    Text(
                        text = "Paste offline CSV rows below to import them directly into batch entry mode for verification.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        TextButton(onClick = {
                            scope.launch {
                                // Takes the text of only the first clip item. An empty clipboard
                                // or an item with no text gives null, so nothing changes and no
                                // feedback is shown.
                                val item = clipboard.getClipEntry()?.clipData?.getItemAt(0)?.text
                                if (item != null) {
                                    // The clip text is a CharSequence, so it is converted before
                                    // being stored as the field's String state.
                                    csvInput = item.toString()
                                    onShowFeedback("Pasted from clipboard")
                                }
                            }
                        }, modifier = Modifier.heightIn(min = 48.dp)) { Text("Paste CSV") }
                    }

                    // Edits replace the whole input and clear any parse error, so a stale message
                    // disappears as soon as the user changes the CSV.
                    OutlinedTextField(
                        value = csvInput,
                        onValueChange = {
                            csvInput = it
                            parseError = null
                        },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
                        label = { Text("CSV Contents") },
                        placeholder = { Text(text = EventCsvService.generateBlankTemplate()) },
                        maxLines = 10,
                    )

                    // Appears only on the import tab and only after a confirm click that found no
                    // rows.
                    parseError?.let { error ->
                        Text(text = error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        },
    )
}

/**
 * Scorer and assists are looked up in the roster of the row's own team, and the loser is looked up
 * in the other team's roster. Any number that is absent or unmatched gives a null id, so the draft
 * still builds with that player left unset.
 */
private fun CsvEventRow.toBatchDraft(
    homeRoster: List<Player>,
    awayRoster: List<Player>,
): BatchEventDraft {
    // Any team value other than HOME selects the away roster for the row's own players.
    val roster = if (team == TeamSide.HOME) homeRoster else awayRoster
    val opponentRoster = if (team == TeamSide.HOME) awayRoster else homeRoster

    // The first player with the jersey number wins, so duplicate numbers in a roster always
    // resolve to the earlier entry.
    val resolvedScorerId = playerNumber?.let { jerseyNum ->
        roster.firstOrNull { it.number == jerseyNum }?.id
    }

    val resolvedAssist1Id = assist1Number?.let { jerseyNum ->
        roster.firstOrNull { it.number == jerseyNum }?.id
    }

    val resolvedAssist2Id = assist2Number?.let { jerseyNum ->
        roster.firstOrNull { it.number == jerseyNum }?.id
    }

    // For a home row with loser number 12, this searches the away roster for number 12, not the
    // home one.
    val resolvedLoserId = loserPlayerNumber?.let { jerseyNum ->
        opponentRoster.firstOrNull { it.number == jerseyNum }?.id
    }

    // Matching ignores case, so "shot" maps to SHOT. Any unrecognized or blank type, such as
    // "hit", falls back to GOAL.
    val bType = when (eventType.uppercase()) {
        "PENALTY" -> BatchEventType.PENALTY
        "SHOT" -> BatchEventType.SHOT
        "FACEOFF" -> BatchEventType.FACEOFF
        else -> BatchEventType.GOAL
    }

    // A null infraction becomes an empty string. Minutes become text only when positive: 2 gives
    // "2", while 0 or a negative value gives "".
    return BatchEventDraft(
        type = bType,
        team = team,
        playerId = resolvedScorerId,
        assist1Id = resolvedAssist1Id,
        assist2Id = resolvedAssist2Id,
        penaltyKind = penaltyKind,
        infraction = penaltyInfraction ?: "",
        customMinutes = if (penaltyMinutes > 0) penaltyMinutes.toString() else "",
        shotOutcome = shotOutcome,
        loserPlayerId = resolvedLoserId,
    )
}
