/*
 * Renders one registered official as card content: a header with name, role, badge, certification,
 * a per-game rate and an optional note, followed by wrapping availability choices. The
 * availability callback is not called here. It is handed unchanged to OfficialAvailabilityOptions,
 * which builds the choices. Being a ColumnScope extension, it can only be called inside a Column.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dordetor.domain.model.OfficialAvailabilityStatus
import com.dordetor.domain.model.RegisteredOfficial

@Composable
internal fun ColumnScope.OfficialCardContent(
    official: RegisteredOfficial,
    defaultRate: Double,
    onUpdateAvailability: (String, OfficialAvailabilityStatus, String?) -> Unit
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this text column the width left in the row, so long names wrap
            // instead of overflowing.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "${official.name} · ${official.primaryRole.label}",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                // toInt truncates the rate, so 42.9 shows as "$42/game". The escaped dollar sign
                // prints literally rather than starting a template.
                Text(
                    "Badge: ${official.badgeNumber} • ${official.certificationLevel} • Standard Rate: \$${defaultRate.toInt()}/game",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Skips the note line when the note is null, empty or only whitespace.
                if (!official.blockedDatesNote.isNullOrBlank()) {
                    Text(
                        "Note: ${official.blockedDatesNote}",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFFFF8F00),
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
        // Options wrap onto further lines when they exceed the card width, 6dp apart horizontally
        // and 4dp between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            OfficialAvailabilityOptions(official, onUpdateAvailability)
        }
    }
}
