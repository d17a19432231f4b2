package com.dordetor.ui.sheet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.engine.GoalieLine

/** Goalie table header. Columns are aligned with [GoalieRow]. */
@Composable
private fun GoalieHeader() {
    // Weights must stay equal to those in GoalieRow, column by column, or headings drift off their
    // values. They total 4.85, so the name column takes about a third of the width.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text("Goalie", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1.6f))
        Text("SA", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
        Text("SV", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
        Text("GA", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
        Text("SV%", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.55f))
        Text("GAA", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.55f))
        Text("TOI", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.55f))
        Text("PIM", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
    }
}

/**
 * Full goalie stat row. When [onClick] is supplied the row becomes clickable
 * and the name cell is drawn in the primary colour. The layout matches
 * [GoalieHeader] exactly so columns stay aligned.
 */
@Composable
private fun GoalieRow(line: GoalieLine, onClick: (() -> Unit)? = null) {
    val sp = line.savePct
    // A null save percentage shows as a dash instead of a number. Formatting uses the device's
    // default locale, so 0.9166 shows as "0.917" or "0,917".
    val svStr = sp?.let { String.format("%.3f", it) } ?: "—"
    // Two decimal places, so 2.456 shows as "2.46".
    val gaaStr = String.format("%.2f", line.gaa)

    // Clickable comes before padding, so the touch area includes the vertical padding. Without a
    // handler the row takes no clicks.
    val rowModifier = Modifier
        .fillMaxWidth()
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
        .padding(vertical = 2.dp)

    Row(rowModifier, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(
            "#${line.player.number} ${line.player.name}",
            modifier = Modifier.weight(1.6f),
            color = if (onClick != null) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurface
        )
        Text(line.shotsAgainst.toString(), modifier = Modifier.weight(0.4f))
        Text(line.saves.toString(), modifier = Modifier.weight(0.4f))
        Text(line.goalsAgainst.toString(), modifier = Modifier.weight(0.4f))
        Text(svStr, modifier = Modifier.weight(0.55f))
        Text(gaaStr, modifier = Modifier.weight(0.55f))
        Text(formatClock(line.toiMs), modifier = Modifier.weight(0.55f))
        Text(line.pim.toString(), modifier = Modifier.weight(0.4f))
    }
}
