/*
 * Shows a scrollable analytics dialog for one game with a score badge, goals per period, a
 * shots-on-goal comparison, a discipline summary and the top point scorers, plus buttons to share
 * a PNG or export a PDF. Most figures are counted directly from state.events, and every count
 * skips events whose undone flag is set. The leaders card instead reads the box score from
 * StatsProjector.sheet, which is cached with remember and keyed on game and state. Both export
 * buttons pass the same game and state to AnalyticsExporter, which writes a file and builds a
 * share intent that the captured context then starts. Closing is left to the caller through
 * onDismiss.
 */
package com.dordetor.ui.analytics

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.domain.engine.StatsProjector
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import java.util.Locale
import kotlin.ranges.coerceAtLeast

/**
 * Renders the whole dashboard as a single AlertDialog, and the caller decides when it is shown by
 * calling or skipping this composable. The event-based counts below are recomputed on every
 * recomposition, because only the projected sheet is wrapped in remember.
 */
@Composable
fun AnalyticsDashboardDialog(
    game: Game,
    state: GameState,
    onDismiss: () -> Unit
) {
    // Captured during composition because the button onClick lambdas are not composable and cannot
    // read LocalContext themselves; the share helpers receive this same context to build and start
    // their intents.
    val context = LocalContext.current
    // Recomputed only when game or state changes by equality, so recompositions triggered by
    // anything else reuse the projected sheet; only the leaders card reads it.
    val sheet = remember(game, state) {
        StatsProjector.sheet(game, state)
    }

    // Tapping outside the dialog and pressing Close both call onDismiss, so the caller must clear
    // whatever flag shows this dialog for either action to close it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "Analytics & Coach Insights",
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        "${game.home.name} vs ${game.away.name}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Summary score badge
                Surface(
                    color = MaterialTheme.colorScheme.primaryContainer,
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // The badge reads displayHomeScore and displayAwayScore, while the period
                    // table's Total column reads homeScore and awayScore.
                    Text(
                        "${state.displayHomeScore} - ${state.displayAwayScore}",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Card 1: Scoring & Shots by Period
                val homePeriod1 = state.events.count { !it.undone && it.payload is EventPayload.Goal && it.payload.team == TeamSide.HOME && it.period == 1 }
                // Each of the six period counts keeps only non-undone Goal events for one team
                // whose period equals exactly 1, 2 or 3, so a goal logged under any other period
                // number lands in no column here.
                val homePeriod2 = state.events.count { !it.undone && it.payload is EventPayload.Goal && it.payload.team == TeamSide.HOME && it.period == 2 }
                val homePeriod3 = state.events.count { !it.undone && it.payload is EventPayload.Goal && it.payload.team == TeamSide.HOME && it.period == 3 }
                
                val awayPeriod1 = state.events.count { !it.undone && it.payload is EventPayload.Goal && it.payload.team == TeamSide.AWAY && it.period == 1 }
                val awayPeriod2 = state.events.count { !it.undone && it.payload is EventPayload.Goal && it.payload.team == TeamSide.AWAY && it.period == 2 }
                val awayPeriod3 = state.events.count { !it.undone && it.payload is EventPayload.Goal && it.payload.team == TeamSide.AWAY && it.period == 3 }

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    )
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("📊 Scoring & Shots by Period", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("Team", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                            Text("P1", style = MaterialTheme.typography.labelMedium)
                            Text("P2", style = MaterialTheme.typography.labelMedium)
                            Text("P3", style = MaterialTheme.typography.labelMedium)
                            Text("Total", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                        }
                        HorizontalDivider()
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(game.home.abbreviation, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                            Text("$homePeriod1", style = MaterialTheme.typography.bodyMedium)
                            Text("$homePeriod2", style = MaterialTheme.typography.bodyMedium)
                            Text("$homePeriod3", style = MaterialTheme.typography.bodyMedium)
                            // Total is taken from state.homeScore rather than summed from the
                            // three columns, so with goals P1=1, P2=0, P3=2 plus one goal in
                            // period 4, the columns show 1, 0, 2 while Total shows whatever
                            // homeScore holds.
                            Text("${state.homeScore}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(game.away.abbreviation, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                            Text("$awayPeriod1", style = MaterialTheme.typography.bodyMedium)
                            Text("$awayPeriod2", style = MaterialTheme.typography.bodyMedium)
                            Text("$awayPeriod3", style = MaterialTheme.typography.bodyMedium)
                            Text("${state.awayScore}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }

                // Card 2: Shot Comparison & Conversion
                val totalShotsHome = state.events.count { 
                    // A shot on goal is either a Shot whose outcome is ON_GOAL or any Goal, since
                    // goals are counted here as shots on goal too; for example, 20 ON_GOAL shots
                    // and 3 goals give 23 SOG, while missed or other-outcome shots are ignored.
                    !it.undone && when (val p = it.payload) {
                        is EventPayload.Shot -> p.team == TeamSide.HOME && p.outcome == ShotOutcome.ON_GOAL
                        is EventPayload.Goal -> p.team == TeamSide.HOME
                        else -> false
                    }
                }
                val totalShotsAway = state.events.count { 
                    !it.undone && when (val p = it.payload) {
                        is EventPayload.Shot -> p.team == TeamSide.AWAY && p.outcome == ShotOutcome.ON_GOAL
                        is EventPayload.Goal -> p.team == TeamSide.AWAY
                        else -> false
                    }
                }
                
                // Raised to at least 1 so the division below never divides by zero; with no shots
                // at all, homeShotPct becomes 0 / 1 = 0 and the bar shows empty.
                val totalCombinedShots = (totalShotsHome + totalShotsAway).coerceAtLeast(1)
                // Home share of all shots on goal, in the 0..1 range the progress bar expects;
                // with 23 home and 17 away shots, 23 / 40 = 0.575.
                val homeShotPct = totalShotsHome.toFloat() / totalCombinedShots
                
                // Conversion is goals scored over shots on goal, and the zero-shot branch keeps a
                // 0/0 float division from producing NaN. Locale.US forces a dot as the decimal
                // separator on any device; for example, homeScore 3 over 23 shots gives 13.04…,
                // shown as "13.0%".
                val conversionHome = if (totalShotsHome > 0) {
                    String.format(Locale.US, "%.1f%%", (state.homeScore.toFloat() / totalShotsHome) * 100f)
                } else "0.0%"
                val conversionAway = if (totalShotsAway > 0) {
                    String.format(Locale.US, "%.1f%%", (state.awayScore.toFloat() / totalShotsAway) * 100f)
                } else "0.0%"

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    )
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("🎯 Shot Differential & Efficiency", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("${game.home.abbreviation}: $totalShotsHome SOG", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                            Text("${game.away.abbreviation}: $totalShotsAway SOG", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                        }
                        
                        // Progress is passed as a lambda, and the filled part is the home share,
                        // so a bar half full means equal shots on goal.
                        LinearProgressIndicator(
                            progress = { homeShotPct },
                            modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))
                        )
                        
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("Conversion: $conversionHome", style = MaterialTheme.typography.labelSmall)
                            Text("Conversion: $conversionAway", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }

                // Card 3: Discipline & Penalties
                val homePenalties = state.events.filter { !it.undone && it.payload is EventPayload.Penalty && it.payload.team == TeamSide.HOME }
                val awayPenalties = state.events.filter { !it.undone && it.payload is EventPayload.Penalty && it.payload.team == TeamSide.AWAY }
                
                // Penalty durations are summed in milliseconds, then integer division by 60000
                // truncates to whole minutes; two 120000 ms penalties give 4 PIM, and a single
                // 90000 ms one gives 1.
                val matchPimsHome = homePenalties.sumOf { (it.payload as EventPayload.Penalty).durationMs } / 60000L
                val matchPimsAway = awayPenalties.sumOf { (it.payload as EventPayload.Penalty).durationMs } / 60000L
                
                // Infractions come from both teams together, and mapNotNull drops penalties whose
                // infraction is null, so those still count toward the penalty totals but never
                // appear among the common infractions.
                val penaltyTypes = (homePenalties + awayPenalties).mapNotNull { (it.payload as EventPayload.Penalty).infraction }
                // Counts each distinct infraction, sorts by count from highest to lowest and keeps
                // at most three; sortedByDescending is stable, so infractions with equal counts
                // keep their relative order from the counted map.
                val typeCountMap = penaltyTypes.groupingBy { it }.eachCount().toList().sortedByDescending { it.second }.take(3)

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    )
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("⚠️ Discipline & Penalties", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("${game.home.abbreviation}: ${homePenalties.size} penalties ($matchPimsHome PIM)", style = MaterialTheme.typography.bodySmall)
                            Text("${game.away.abbreviation}: ${awayPenalties.size} penalties ($matchPimsAway PIM)", style = MaterialTheme.typography.bodySmall)
                        }
                        // The infraction line is left out entirely when no penalty has an
                        // infraction, rather than showing an empty list.
                        if (typeCountMap.isNotEmpty()) {
                            Text(
                                "Common Infractions: ${typeCountMap.joinToString(", ") { "${it.first} (${it.second})" }}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }

                // Card 4: Stars / Points Leaders
                val allLines = (sheet.box.home.lines + sheet.box.away.lines).sortedByDescending { it.points }.take(5)
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    )
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("🌟 Scoring Leaders", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        // allLines merges both teams' box lines, sorts them by points from highest
                        // to lowest and keeps at most five, so this empty state appears only when
                        // neither team has any line in the projected sheet.
                        if (allLines.isEmpty()) {
                            Text("No skater stats recorded yet.", style = MaterialTheme.typography.bodySmall)
                        } else {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text("Player", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                    Text("G", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                                    Text("A", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                                    Text("PTS", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                                    Text("+/-", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                            HorizontalDivider()
                            // The team tag is chosen by comparing the player's teamId with the
                            // home team id, and any other id is labelled with the away
                            // abbreviation.
                            allLines.forEach { pl ->
                                val team = if (pl.player.teamId == game.home.id) game.home else game.away
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text("#${pl.player.number} ${pl.player.name} (${team.abbreviation})", style = MaterialTheme.typography.bodySmall)
                                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                        Text("${pl.goals}", style = MaterialTheme.typography.bodySmall)
                                        Text("${pl.assists}", style = MaterialTheme.typography.bodySmall)
                                        Text("${pl.points}", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
                                        // Only positive values get an explicit plus sign; zero
                                        // prints as 0, and negatives already carry their minus
                                        // sign from the number itself.
                                        Text(if (pl.plusMinus > 0) "+${pl.plusMinus}" else "${pl.plusMinus}", style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                    }
                }
                // The game's events as data files, shared through a chooser.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { EventDataExporter.shareExportedFile(context, EventDataExporter.exportEventsToJson(context, game, state), "application/json") }) {
                        Text("Events JSON")
                    }
                    OutlinedButton(onClick = { EventDataExporter.shareExportedFile(context, EventDataExporter.exportEventsToCsv(context, game, state), "text/csv") }) {
                        Text("Events CSV")
                    }
                }
            }
        },
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Export and sharing run directly inside the click handler, so the file is written
                // before the share sheet is started.
                OutlinedButton(
                    onClick = { sharePng(context, game, state) },
                    modifier = Modifier.heightIn(min = 48.dp)
                ) {
                    Text("Share PNG")
                }
                // Each button is kept at least 48dp tall by heightIn, matching the Close button.
                Button(
                    onClick = { sharePdf(context, game, state) },
                    modifier = Modifier.heightIn(min = 48.dp)
                ) {
                    Text("Export PDF")
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.heightIn(min = 48.dp)
            ) {
                Text("Close")
            }
        }
    )
}

/**
 * Writes the PDF through AnalyticsExporter, then wraps the returned file in a share intent with
 * the application/pdf MIME type and a subject built from both team abbreviations.
 */
private fun sharePdf(context: Context, game: Game, state: GameState) {
    val file = AnalyticsExporter.exportToPdf(context, game, state)
    val intent = AnalyticsExporter.createShareIntent(
        context,
        file,
        "application/pdf",
        "Coach Analytics Report: ${game.home.abbreviation} vs ${game.away.abbreviation}"
    )
    // Started from the context captured during composition; whether that context can start the
    // activity as-is depends on what LocalContext provides in the hosting screen.
    context.startActivity(intent)
}

/**
 * Same sequence as sharePdf, but it produces a PNG file and tags the intent with the image/png
 * MIME type and a chart subject line.
 */
private fun sharePng(context: Context, game: Game, state: GameState) {
    val file = AnalyticsExporter.exportToPng(context, game, state)
    val intent = AnalyticsExporter.createShareIntent(
        context,
        file,
        "image/png",
        "Coach Analytics Chart: ${game.home.abbreviation} vs ${game.away.abbreviation}"
    )
    context.startActivity(intent)
}
