package com.dordetor.ui.sheet

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dordetor.domain.engine.PeriodRow

/**
 * Marking the title as a heading lets screen readers jump between sections.
 */
@androidx.compose.runtime.Composable
private fun SectionTitle(text: String) {
    androidx.compose.material3.Text(
        text = text,
        modifier = Modifier
            .padding(top = 8.dp)
            .semantics { heading() },
        style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
    )
}

@androidx.compose.runtime.Composable
private fun PeriodTable(periods: List<PeriodRow>) {
    // Keep columns adjacent and allow horizontal scrolling instead of reflowing.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.horizontalScroll(androidx.compose.foundation.rememberScrollState()),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header and data rows must share this minimum width and the same weight per column, or
        // the labels drift away from the values under them.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .widthIn(min = 480.dp)
                .fillMaxWidth(),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Weights total 3.6, so in a 480dp row Period gets about 133dp, each goal column 80dp
            // and each SOG column about 93dp.
            androidx.compose.material3.Text(
                "Period",
                modifier = Modifier.weight(1f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "H G",
                modifier = Modifier.weight(0.6f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "A G",
                modifier = Modifier.weight(0.6f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "H SOG",
                modifier = Modifier.weight(0.7f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "A SOG",
                modifier = Modifier.weight(0.7f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
        }
        // Rows are drawn in list order; with an empty list only the header row appears.
        periods.forEach { row ->
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .widthIn(min = 480.dp)
                    .fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Values are shown with plain toString, so counts get no padding or digit
                // grouping.
                androidx.compose.material3.Text(row.label, modifier = Modifier.weight(1f))
                androidx.compose.material3.Text(
                    row.homeGoals.toString(),
                    modifier = Modifier.weight(0.6f),
                )
                androidx.compose.material3.Text(
                    row.awayGoals.toString(),
                    modifier = Modifier.weight(0.6f),
                )
                androidx.compose.material3.Text(
                    row.homeSog.toString(),
                    modifier = Modifier.weight(0.7f),
                )
                androidx.compose.material3.Text(
                    row.awaySog.toString(),
                    modifier = Modifier.weight(0.7f),
                )
            }
        }
    }
}
