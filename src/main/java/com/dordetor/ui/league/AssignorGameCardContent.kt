/*
 * Renders the body of one game's assignor card. At the top, the matchup, division, date and rink
 * sit beside a status badge. An orange warning banner follows when needed, then one bordered card
 * for each crew slot. The banner shows only when some slots are open or declined, and it passes
 * the auto-fill callback on to AssignorAutoFillNotice. Each slot gets a border color from its
 * response status and assignment, then goes to AssignorCrewSlotRow with its index and the other
 * callbacks. No state is held here, and every user action leaves through the lambdas.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.AssignmentResponseStatus
import com.dordetor.domain.model.GameOfficialAssignment

@Composable
internal fun ColumnScope.AssignorGameCardContent(
    game: GameOfficialAssignment,
    onAutoFillCrew: (String) -> Unit,
    onToggleSlotPaid: (String, Int) -> Unit,
    onOpenAssignSlot: (GameOfficialAssignment, Int) -> Unit,
    onAcceptSlot: (GameOfficialAssignment, Int) -> Unit,
    onOpenDeclineSlot: (GameOfficialAssignment, Int) -> Unit,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all width left over, so the badge stays pinned at
            // the row's end even with long matchup titles.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    "${game.matchupTitle} · ${game.division}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "${game.scheduledDateText} • ${game.rinkName}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                AssignorStatusBadge(game)
            }
        }
        // A count of zero or less hides the banner entirely.
        if (game.openOrDeclinedCount > 0) {
            val warnOrange = Color(0xFFFFB300)
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = warnOrange.copy(alpha = 0.14f),
                border = BorderStroke(1.dp, warnOrange),
            ) {
                AssignorAutoFillNotice(game = game, onAutoFillCrew = onAutoFillCrew)
            }
        }
        HorizontalDivider()
        // slotIndex is the slot's position in crewSlots, and it is the Int the slot callbacks
        // receive.
        game.crewSlots.forEachIndexed { slotIndex, slot ->
            val green = Color(0xFF00C853)
            val warnOrange = Color(0xFFFFB300)
            val isDeclined = slot.responseStatus == AssignmentResponseStatus.DECLINED
            val isOpen = !slot.isAssigned
            val isAccepted = slot.responseStatus == AssignmentResponseStatus.ACCEPTED && slot.isAssigned
            // Branch order decides overlaps: a DECLINED slot that is also unassigned turns red,
            // not orange, because isDeclined is tested first. An ACCEPTED slot only turns green if
            // it is assigned. Otherwise it counts as open and turns orange.
            val borderColor = when {
                isDeclined -> Color(0xFFFF5252)
                isOpen -> warnOrange
                isAccepted -> green.copy(alpha = 0.6f)
                else -> MaterialTheme.colorScheme.outlineVariant
            }
            OutlinedCard(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, borderColor),
            ) {
                AssignorCrewSlotRow(
                    slot = slot,
                    game = game,
                    slotIndex = slotIndex,
                    isDeclined = isDeclined,
                    onToggleSlotPaid = onToggleSlotPaid,
                    onOpenAssignSlot = onOpenAssignSlot,
                    onAcceptSlot = onAcceptSlot,
                    onOpenDeclineSlot = onOpenDeclineSlot,
                )
            }
        }
    }
}
