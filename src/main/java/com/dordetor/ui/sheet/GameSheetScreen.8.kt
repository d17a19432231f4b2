package com.dordetor.ui.sheet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.engine.PlayerLine
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameSheetScreen(
    gameId: Long,
    onBack: () -> Unit,
    onBackToReview: () -> Unit,
    repo: BoxScoreRepository = LocalPhoneRepository.current,
    onOpenPlayer: (playerId: Long, focusGameId: Long?) -> Unit = { _, _ -> },
) {
    var sheet by remember { mutableStateOf<BoxScoreSheet?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Reruns when gameId changes. The sheet is not reset, so the previous game's sheet stays
    // visible until the new load succeeds. Error is cleared only on success.
    LaunchedEffect(gameId) {
        try {
            sheet = repo.getBoxScoreSheet(gameId)
            error = null
        } catch (e: Exception) {
            error = e.message ?: "Failed to load sheet"
        }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("Game sheet") }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Error is checked first, so a failed reload hides any sheet still held from an
            // earlier load.
            when {
                error != null -> EmptyState(error!!)
                sheet == null -> EmptyState("Loading…")
                else -> {
                    // Local copy so the rest of this branch reads one non-null snapshot of the
                    // state.
                    val s = sheet!!
                    Text("Score", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Home ${s.homeScore} · Away ${s.awayScore}",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // The inner segment check ignores the play, so the banner shows when any key
                    // play is not NORMAL, or when there is at least one key play and any segment
                    // has editorial tags. With no key plays it never shows.
                    val hasEditorial = s.keyPlays.any {
                        it.tag != TimelineTag.NORMAL ||
                            s.momentumSegments.any { seg -> seg.editorialTags.isNotEmpty() }
                    }
                    if (hasEditorial) {
                        Text(
                            "Storyline plays are tagged on the timeline. Use momentum and edge segments to see flow.",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Text("Edges (coverage)", style = MaterialTheme.typography.titleMedium)
                    s.coverageEdges.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }

                    Text("Goalies", style = MaterialTheme.typography.titleMedium)
                    s.goalieLines.forEach { g ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text("#${g.player.number} ${g.player.name}")
                                // savePct is a fraction from 0 to 1 shown as a percent with one
                                // decimal, e.g. 0.9167 → 916.7 → 917 → 91.7. roundToInt throws on
                                // NaN, so savePct must be a number.
                                Text(
                                    "SA ${g.shotsAgainst} · GA ${g.goalsAllowed} · Sv ${g.saves} · Sv% ${(g.savePct * 1000).roundToInt() / 10.0}",
                                )
                            }
                        }
                    }

                    TextButton(onClick = onBackToReview) { Text("Back to review") }
                    TextButton(onClick = onBack) { Text("Back") }
                }
            }
        }
    }
}

/**
 * The weights here must match SheetRow column for column. Full mode adds three columns on the
 * right.
 */
@Composable
private fun SheetHeader(full: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text("Player (tap for profile)", Modifier.weight(1.6f), style = MaterialTheme.typography.labelLarge)
        Text("G", Modifier.weight(0.35f), style = MaterialTheme.typography.labelLarge)
        Text("A", Modifier.weight(0.35f), style = MaterialTheme.typography.labelLarge)
        Text("P", Modifier.weight(0.35f), style = MaterialTheme.typography.labelLarge)
        Text("PIM", Modifier.weight(0.45f), style = MaterialTheme.typography.labelLarge)
        if (full) {
            Text("+/-", Modifier.weight(0.45f), style = MaterialTheme.typography.labelLarge)
            Text("SOG", Modifier.weight(0.45f), style = MaterialTheme.typography.labelLarge)
            Text("FO", Modifier.weight(0.55f), style = MaterialTheme.typography.labelLarge)
        }
    }
}

// Column weights mirror SheetHeader so values line up under their labels.
@Composable
private fun SheetRow(line: PlayerLine, full: Boolean, onClick: (() -> Unit)? = null) {
    // The row is clickable only when onClick is given. The name colour at the next Text signals
    // that.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            "#${line.player.number} ${line.player.name}",
            Modifier.weight(1.6f),
            color = if (onClick != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        )
        Text(line.goals.toString(), Modifier.weight(0.35f))
        Text(line.assists.toString(), Modifier.weight(0.35f))
        Text(line.points.toString(), Modifier.weight(0.35f))
        Text(line.pim.toString(), Modifier.weight(0.45f))
        if (full) {
            Text(line.plusMinus.toString(), Modifier.weight(0.45f))
            Text(line.sog.toString(), Modifier.weight(0.45f))
            // Shown as wins/taken, e.g. 7/12.
            Text("${line.faceoffWins}/${line.faceoffsTaken}", Modifier.weight(0.55f))
        }
    }
}
