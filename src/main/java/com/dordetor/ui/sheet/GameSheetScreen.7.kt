package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dordetor.domain.engine.TeamBox
import com.dordetor.domain.model.Player

// Team sheet block: a titled column with the team's totals, a column header, one row per
// skater and, for a full sheet, the goalies.
@Composable
private fun TeamSheetBlock(
    title: String,
    box: TeamBox,
    full: Boolean,
    onSelectPlayer: ((Player) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Marked as a heading so screen readers can jump between teams.
        Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.semantics { heading() })
        // Shots on goal and faceoff wins are appended only on a full sheet.
        Text(
            "G ${box.goals}  A ${box.assists}  PIM ${box.pim}" +
                if (full) "  SOG ${box.shotsOnGoal}  FO ${box.faceoffWins}" else "",
            style = MaterialTheme.typography.titleMedium
        )
        HorizontalDivider()
        SheetHeader(full)
        for (line in box.lines) {
            // Without a callback each row gets null rather than a no-op lambda; otherwise each
            // lambda captures that row's own player.
            SheetRow(line, full, onSelectPlayer?.let { cb -> { cb(line.player) } })
        }
        // The goalie section needs a full sheet and at least one goalie, so an empty "Goalies"
        // title never appears.
        if (full && box.goalies.isNotEmpty()) {
            Text("Goalies", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
            GoalieHeader()
            for (goalie in box.goalies) {
                GoalieRow(goalie, onSelectPlayer?.let { cb -> { cb(goalie.player) } })
            }
        }
    }
}
