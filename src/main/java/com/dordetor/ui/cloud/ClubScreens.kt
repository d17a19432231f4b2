/*
 * Shows live game scores as a Compose card, and turns an optional ISO instant string into a local
 * display date; the two functions share no state.
 */
package com.dordetor.ui.cloud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dordetor.data.remote.LiveGameDto
import com.dordetor.domain.board.formatClock
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun LiveBoardCard(games: List<LiveGameDto>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Live scores", modifier = Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
        // An empty list shows a hint line instead of rows.
        if (games.isEmpty()) {
            Text(
                "No live games on the league server. Set the IIS URL in Settings to watch.",
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // Each game becomes one row, and the clock suffix is added only when the remaining
            // milliseconds are positive, so zero or negative values show just the period and
            // status.
            games.forEach { dto ->
                ListItem(
                    headlineContent = { Text(dto.matchup) },
                    supportingContent = {
                        val clock = if (dto.clockRemainingMs > 0) " · ${formatClock(dto.clockRemainingMs)}" else ""
                        Text("${dto.awayScore}–${dto.homeScore}  P${dto.period}$clock  ${dto.status}")
                    },
                )
            }
        }
    }
}

// Falls back to the first 16 characters of the raw ISO text when it cannot be parsed.
fun formatScheduledDate(raw: String?): String {
    // Null, empty or whitespace-only input never reaches the parser.
    if (raw.isNullOrBlank()) return "Date TBD"
    return try {
        // Text without a zone suffix or offset throws here and goes to the fallback.
        val instant = Instant.parse(raw)
        val local = instant.atZone(ZoneId.systemDefault())
        // Formats in the device's current time zone.
        DateTimeFormatter.ofPattern("EEE, MMM d · h:mm a").format(local)
    } catch (_: Exception) {
        // Strings shorter than 16 characters come back whole, with the 'T' separator still
        // replaced by a space.
        raw.take(16).replace('T', ' ')
    }
}
