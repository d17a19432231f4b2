/*
 * Shows one game's box score sheet. A LaunchedEffect keyed on the game id loads the sheet from the
 * repository into remembered state, and the body draws an error, a loading message or the sheet
 * from that state. The sheet view lists the score, an optional storyline note, the coverage edges
 * and one card per goalie, followed by two navigation buttons.
 */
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
    // Null here means nothing has loaded yet. remember keeps the value across recompositions.
    var sheet by remember { mutableStateOf<BoxScoreSheet?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // This runs again only when gameId changes. Until the new load finishes, the previous sheet or
    // error stays on screen.
    LaunchedEffect(gameId) {
        try {
            sheet = repo.getBoxScoreSheet(gameId)
            // A success clears any earlier failure so the sheet branch can show.
            error = null
        } catch (e: Exception) {
            // An exception with no message still gets readable text.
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
            // The error is checked first, so it hides any sheet that is still held from an earlier
            // load.
            when {
                error != null -> EmptyState(error!!)
                sheet == null -> EmptyState("Loading…")
                else -> {
                    val s = sheet!!
                    Text("Score", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Home ${s.homeScore} · Away ${s.awayScore}",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // The inner segment check does not depend on the play. So this is true if any
                    // key play is tagged other than NORMAL, or if at least one key play exists and
                    // any momentum segment has editorial tags. With no key plays it is false.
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
                                // savePct is a fraction. For example, 0.9234 × 1000 = 923.4, which
                                // rounds to 923, and 923 / 10.0 shows as 92.3.
                                Text(
                                    "SA ${g.shotsAgainst} · GA ${g.goalsAllowed} · Sv ${g.saves} · Sv% ${(g.savePct * 1000).roundToInt() / 10.0}",
                                )
                            }
                        }
                    }

                    // Each button only calls the callback it was given. The caller handles the
                    // navigation.
                    TextButton(onClick = onBackToReview) { Text("Back to review") }
                    TextButton(onClick = onBack) { Text("Back") }
                }
            }
        }
    }
}
