/*
 * Renders one official's payroll summary as an outlined card. Their name, badge, per-role game
 * counts and response counts sit on the left, with earned and due amounts on the right. A pay
 * button appears below only while the unpaid balance is positive.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.OfficialPayrollSummary

/**
 * Stateless: the card never changes the summary itself, so the button only disappears once the
 * caller recomposes with a summary whose unpaid balance is no longer positive.
 */
@Composable
internal fun OfficialsPayrollCard(
    summary: OfficialPayrollSummary,
    onMarkOfficialPaid: (String) -> Unit,
) {
    OutlinedCard {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {

            Row (
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // weight(1f) gives this column all width left over after the amounts column takes
                // its natural size, so long names wrap here instead of pushing the amounts off the
                // card.
                Column (

                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        "${summary.officialName} (${summary.badgeNumber})",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Role Breakdown: Ref: ${summary.refereeGames} · Linesman: ${summary.linesmanGames} · Timekeeper: ${summary.timekeeperGames}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        "Responses: ${summary.acceptedGames} Accepted · ${summary.pendingGames} Pending · ${summary.declinedGames} Declined",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The escaped dollar sign prints literally before the template, and amounts keep
                    // their cents, so 42.75 shows as $42.75.
                    Text(
                        "Earned: \$${"%.2f".format(summary.totalEarnedUsd)}",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // Any balance above zero shows as due, even a fraction: 0.40 prints
                    // "Due: $0.40". Zero or a negative balance shows "Settled ✓", and the
                    // text color switches on the same condition.
                    Text(
                        if (summary.unpaidBalanceUsd > 0) "Due: \$${"%.2f".format(summary.unpaidBalanceUsd)}" else "Settled ✓",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (summary.unpaidBalanceUsd > 0) Color(0xFFFF8F00) else Color(0xFF00C853)
                    )
                }
            }


            // Uses the same test as the due label, so the button shows exactly when a balance is
            // listed as due.
            if (summary.unpaidBalanceUsd > 0) {
                Row (
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ){
                    // Only the official's id is handed back, not the amount, so the caller decides
                    // what settling covers.
                    Button(
                        onClick = { onMarkOfficialPaid(summary.officialId) },
                        contentPadding = PaddingValues(
                            horizontal = 12.dp,
                            vertical = 4.dp
                        )
                    ) {
                        // maxLines = 1 keeps the label on a single line inside the compact button
                        // padding.
                        Text(
                            "Mark Paid (\$${"%.2f".format(summary.unpaidBalanceUsd)})",
                            style = MaterialTheme.typography.labelMedium,
                            maxLines = 1
                        )
                    }

                }
            }
        }
    }
}
