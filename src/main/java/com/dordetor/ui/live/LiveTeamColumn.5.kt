package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.TeamSide

/**
 * Fills its parent with a background and a white label. When disabled, a fixed dark gradient
 * replaces the caller's brush.
 */
@Composable
private fun BigActionContent(
    enabled: Boolean,
    backgroundBrush: Brush,
    showPlusAbove: Boolean,
    label: String
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = if (enabled) {
                    backgroundBrush
                } else {
                    Brush.verticalGradient(
                        colors = listOf(Color(0xFF1E293B), Color(0xFF0F172A))
                    )
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Stacks a "+" above a smaller label. The tight 18.sp line height keeps the two lines
        // close together.
        if (showPlusAbove) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "+",
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    lineHeight = 18.sp,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = label,
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        } else {
            Text(
                text = label,
                color = Color.White,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
                style = MaterialTheme.typography.titleLarge
            )
        }
    }
}

/**
 * One compact row for a goal, penalty or other event. It shows the icon, the call text, an
 * optional player line, the period and clock, and edit controls when allowed.
 */
@Composable
private fun TeamEventRow(
    event: Event,
    game: Game,
    canScore: Boolean,
    onOpenEditGoal: (Event, EventPayload.Goal) -> Unit,
    onOpenEditPenalty: (Event, EventPayload.Penalty) -> Unit,
    onDeleteEvent: (String) -> Unit
) {
    val payload = event.payload
    val clockFormatted = formatClock(event.clockRemainingMs)
    val periodLabel = "P${event.period}"

    // Unknown payload types get a null numText, which hides the second detail line below.
    val (emoji, callText, numText) = when (payload) {
        is EventPayload.Goal -> {
            // The roster follows the team recorded in the payload, so a scorer id is only looked
            // up on that side.
            val roster = if (payload.team == TeamSide.HOME) game.homeRoster else game.awayRoster
            val scorer = payload.scorerId?.let { id -> roster.find { it.id == id } }
            val num = scorer?.number
            val nat = scorer?.name
            val call = "Goal (${payload.strength.name})"
            // "Unassisted" is shown whenever no jersey number resolves: no scorerId, an id missing
            // from the roster, or a player without a number. trim() drops the trailing space when
            // the name is null, so "#12 " becomes "#12".
            val player = if (num != null) "#$num ${nat ?: ""}".trim() else "Unassisted"
            Triple("🚨", call, player)
        }
        is EventPayload.Penalty -> {
            val roster = if (payload.team == TeamSide.HOME) game.homeRoster else game.awayRoster
            val offender = payload.playerId?.let { id -> roster.find { it.id == id } }
            val num = offender?.number
            val nat = offender?.name
            // A null or blank infraction falls back to the penalty kind's name, so the call text
            // is never empty.
            val call = payload.infraction?.takeUnless { it.isNullOrBlank() } ?: payload.kind.name
            // The same rule as for goals applies, with "Bench / Team" shown when no offender
            // number resolves.
            val player = if (num != null) "#$num ${nat ?: ""}".trim() else "Bench / Team"
            // The duration is shown in minutes, so a durationMs of 120000 reads as "(2m)".
            Triple("⏱️", "$call (${payload.durationMs / 60_000}m)", player)
        }
        else -> Triple("📌", "Event", null)
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f))
    ) {
        Row(
            modifier = Modifier.padding(6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = emoji,
                style = MaterialTheme.typography.labelMedium
            )

            // Middle details column
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = callText,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurface
                )
                if (numText != null) {
                    Text(
                        text = numText,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Time badge
            Text(
                text = "$periodLabel $clockFormatted",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Edit and delete controls render only when canScore is true. Otherwise the row is
            // read-only.
            if (canScore) {
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    // payload is a local val, so the smart cast lets each lambda pass the typed
                    // goal or penalty. Other payload types get only the delete button.
                    if (payload is EventPayload.Goal) {
                        IconButton(
                            onClick = { onOpenEditGoal(event, payload) },
                            modifier = Modifier.size(20.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Edit Goal",
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    } else if (payload is EventPayload.Penalty) {
                        IconButton(
                            onClick = { onOpenEditPenalty(event, payload) },
                            modifier = Modifier.size(20.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Edit Penalty",
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }
                    // Deletion is keyed by event id alone, so it is offered for every payload
                    // type.
                    IconButton(
                        onClick = { onDeleteEvent(event.id) },
                        modifier = Modifier.size(20.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete Event",
                            tint = MaterialTheme.colorScheme.error,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }
            }
        }
    }
}
