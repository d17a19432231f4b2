/*
 * Stateless Compose pieces for an assignor working on a game's officials: a crew status badge, an
 * auto-fill notice, one row per crew slot, and availability chips for an official. Every action
 * goes up through a callback keyed by the game id, or by the game and slot index. Test tags are
 * built from those same values. Which buttons a slot row shows depends on whether the slot is
 * assigned, its response status, its payout status and the declined flag the caller passes in.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.AssignmentResponseStatus
import com.dordetor.domain.model.CrewSlotAssignment
import com.dordetor.domain.model.GameOfficialAssignment
import com.dordetor.domain.model.OfficialAvailabilityStatus
import com.dordetor.domain.model.OfficialPayoutStatus
import com.dordetor.domain.model.RegisteredOfficial

/** Crew status of one game: fully staffed, or how many slots still need an official. */
@Composable
internal fun AssignorStatusBadge(game: GameOfficialAssignment) {
    // For example, 0 open or declined slots shows "Crew set ✓" and 2 shows "2 open".
    Text(
        if (game.openOrDeclinedCount == 0) "Crew set ✓" else "${game.openOrDeclinedCount} open",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
    )
}

/** Notice over a game whose crew has open or declined slots, with the auto-fill action. */
@Composable
internal fun AssignorAutoFillNotice(game: GameOfficialAssignment, onAutoFillCrew: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weight lets the message take the free width, so the button stays at the end of the
        // row.
        Text("${game.openOrDeclinedCount} slot(s) need an official", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        // The tag includes the game id, so each game's auto-fill button can be found on its own.
        TextButton(onClick = { onAutoFillCrew(game.id) }, modifier = Modifier.testTag("autofill_${game.id}")) { Text("Auto-Fill Crew") }
    }
}

/** One crew slot: role, official, fee, response and payout, with its actions. */
@Composable
internal fun AssignorCrewSlotRow(
    slot: CrewSlotAssignment,
    game: GameOfficialAssignment,
    slotIndex: Int,
    isDeclined: Boolean,
    onToggleSlotPaid: (String, Int) -> Unit,
    onOpenAssignSlot: (GameOfficialAssignment, Int) -> Unit,
    onAcceptSlot: (GameOfficialAssignment, Int) -> Unit,
    onOpenDeclineSlot: (GameOfficialAssignment, Int) -> Unit,
) {
    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(slot.slotLabel, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
        // An unassigned slot shows only "Open slot", without name, badge or response.
        Text(
            if (slot.isAssigned) "${slot.officialName} (${slot.badgeNumber}) · ${slot.responseStatus.label}" else "Open slot",
            modifier = Modifier.testTag("slot_${game.id}_$slotIndex"),
        )
        // A declined slot with a null reason shows "Declined: " with nothing after it.
        if (isDeclined) Text("Declined: ${slot.declineReason ?: ""}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        // The fee is formatted to two decimals, and the payout shows its enum name. For example, a
        // fee of 45.0 shows as "Fee: $45.00" followed by the payout status.
        Text("Fee: \$${"%.2f".format(slot.feeUsd)} · ${slot.payoutStatus.name}", style = MaterialTheme.typography.bodySmall)
        Row {
            // Assign is offered on every slot, including one that already has an official.
            TextButton(onClick = { onOpenAssignSlot(game, slotIndex) }, modifier = Modifier.testTag("assign_${game.id}_$slotIndex")) { Text("Assign") }
            // Accept is shown for an assigned slot until its response is ACCEPTED.
            if (slot.isAssigned && slot.responseStatus != AssignmentResponseStatus.ACCEPTED) {
                TextButton(onClick = { onAcceptSlot(game, slotIndex) }, modifier = Modifier.testTag("accept_${game.id}_$slotIndex")) { Text("Accept") }
            }
            // Decline is hidden once the caller marks the slot as declined.
            if (slot.isAssigned && !isDeclined) {
                TextButton(onClick = { onOpenDeclineSlot(game, slotIndex) }, modifier = Modifier.testTag("decline_${game.id}_$slotIndex")) { Text("Decline") }
            }
            if (slot.isAssigned) {
                // The same callback toggles the payout, and the label shows the opposite of the
                // current state: "Mark Unpaid" when PAID, otherwise "Mark Paid".
                TextButton(onClick = { onToggleSlotPaid(game.id, slotIndex) }, modifier = Modifier.testTag("paid_${game.id}_$slotIndex")) {
                    Text(if (slot.payoutStatus == OfficialPayoutStatus.PAID) "Mark Unpaid" else "Mark Paid")
                }
            }
        }
    }
}

/** One chip per availability status; the official's current one is selected. */
@Composable
internal fun OfficialAvailabilityOptions(
    official: RegisteredOfficial,
    onUpdateAvailability: (String, OfficialAvailabilityStatus, String?) -> Unit,
) {
    // Chips follow the enum's declaration order, and each tap sends the official's id, the chosen
    // status and a null third argument.
    OfficialAvailabilityStatus.entries.forEach { status ->
        FilterChip(
            selected = official.availability == status,
            onClick = { onUpdateAvailability(official.id, status, null) },
            label = { Text(status.label) },
        )
    }
}
