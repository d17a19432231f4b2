/*
 * Shows one player's profile in a dialog. The numbers come from PlayerProfileBuilder; this code
 * only chooses which season figures to print and how many recent games to list.
 */
package com.dordetor.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerProfileBuilder
import com.dordetor.domain.model.Position
import com.dordetor.ui.theme.parseHexColor

/** A player's season line and recent games, built by [PlayerProfileBuilder] from [games]. */
@Composable
fun PlayerProfileDialog(
    player: Player,
    teamName: String,
    primaryColorHex: String?,
    games: List<Pair<Game, GameState>>,
    onDismiss: () -> Unit,
) {
    // Rebuilt only when player, teamName or games change. primaryColorHex is not a key because the
    // builder does not take it.
    val profile = remember(player, teamName, games) { PlayerProfileBuilder.build(player, teamName, games) }
    val season = profile.currentSeason
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = {
            Text(
                "#${player.number} ${player.name}",
                color = parseHexColor(primaryColorHex, MaterialTheme.colorScheme.primary),
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("${profile.teamName} • ${profile.division}")
                Text(season.seasonLabel, style = MaterialTheme.typography.titleMedium)
                // Goalies (Position.G) get a line of shots, saves, goals against and shutouts.
                // Every other position gets the scoring line with plus-minus and penalty minutes.
                if (player.position == Position.G) {
                    Text("GP ${season.gamesPlayed}  SA ${season.shotsAgainst}  SV ${season.saves}  GA ${season.goalsAgainst}  SO ${season.shutouts}")
                } else {
                    Text("GP ${season.gamesPlayed}  G ${season.goals}  A ${season.assists}  P ${season.points}  +/- ${season.plusMinus}  PIM ${season.pim}")
                }
                Text("Stars: ${profile.totalThreeStarSelections} (1st: ${profile.firstStarCount})")
                // Only the first five logs, in the builder's order, are listed. A home game reads
                // "vs" and an away game "@".
                profile.gameLogs.take(5).forEach { log ->
                    Text("${log.resultBadge} ${if (log.isHome) "vs" else "@"} ${log.opponentName}: ${log.goals}G ${log.assists}A", style = MaterialTheme.typography.bodySmall)
                }
            }
        },
    )
}
