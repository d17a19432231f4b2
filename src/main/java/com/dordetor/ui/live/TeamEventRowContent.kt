/*
 * Lays out one row of a team event list as a Compose UI: a left group with the emoji, a tinted
 * period and clock badge, the call text and an optional second line, and an optional pair of edit
 * and delete buttons on the right. All text arrives already formatted from the caller. The only
 * state kept is the remembered click lambdas. Edits are routed by payload type to the goal or
 * penalty callback, and delete hands back the whole event.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload

// Content of one team event row: the emoji, period and clock label, the call text, an optional
// number, and the edit and delete buttons when scoring is allowed.
@Composable
private fun teamEventRowContent(
    canScore: Boolean,
    emoji: String,
    numText: String?,
    callText: String,
    periodLabel: String,
    clockFormatted: String,
    payload: EventPayload,
    event: Event,
    onDeleteEvent: (Event) -> Unit,
    onOpenEditGoal: (Event, EventPayload.Goal) -> Unit,
    onOpenEditPenalty: (Event, EventPayload.Penalty) -> Unit,
) {
    // SpaceBetween pins the text group to the start and the button group to the end, whatever
    // width is left between them.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weighted child is measured after the unweighted button row, so this group gets only
        // the remaining width. With fill = false it shrinks to its content instead of stretching,
        // and long call text ellipsizes rather than pushing the buttons off screen.
        Row(
            Modifier.weight(1f, fill = false),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(emoji, fontSize = 14.sp)
            Column(verticalArrangement = Arrangement.Center) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The badge background is the primary color at 15% alpha, while the label
                    // itself uses full primary.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = MaterialTheme.colorScheme.primary.copy(0.15f),
                    ) {
                        // Period and clock are joined with one space, so "P2" and "05:12" render
                        // as "P2 05:12".
                        Text(
                            text = "$periodLabel $clockFormatted",
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Black,
                            ),
                        )
                    }
                    // Text is capped to one line and ellipsized, so a long call never wraps the
                    // row taller.
                    Text(
                        text = callText,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // A null numText drops the second line entirely, leaving only the badge and call
                // line in the column.
                numText?.let { n ->
                    Text(
                        text = n,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
                    )
                }
            }
        }
        // When scoring is not allowed no buttons are composed, so the weighted text group can use
        // the full row width.
        if (canScore) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The lambda is rebuilt only when one of its keys changes, so IconButton gets the
                // same instance across recompositions. Keying on payload and event keeps it from
                // capturing stale values.
                IconButton(
                    onClick = remember(payload, onOpenEditGoal, event, onOpenEditPenalty) {
                        {
                            // Any payload other than Goal or Penalty still shows a clickable edit
                            // button, but clicking it does nothing.
                            when (payload) {
                                is EventPayload.Goal -> onOpenEditGoal(event, payload)
                                is EventPayload.Penalty -> onOpenEditPenalty(event, payload)
                                else -> Unit
                            }
                        }
                    },
                    modifier = Modifier.size(34.dp),
                ) {
                    Icon(Icons.Default.Edit, null, modifier = Modifier.size(16.dp))
                }
                // Delete is keyed on the event and callback for the same reason as edit, and it
                // passes the event unchanged.
                IconButton(
                    onClick = remember(onDeleteEvent, event) { { onDeleteEvent(event) } },
                    modifier = Modifier.size(34.dp),
                ) {
                    Icon(Icons.Default.Delete, null, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}
