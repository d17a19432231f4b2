/*
 * Renders a horizontally scrolling strip of pill-shaped action buttons and forwards each tap to a
 * callback the caller supplies. QuickAccessToolbar lays out nine pills in a fixed order, and
 * ObsidianActionPill draws each one. Only the three boolean flags decide whether a pill is
 * enabled: scoring pills follow canScore, Undo and Redo also need canUndo or canRedo, and CSV and
 * Layout are always enabled. Every team-specific pill passes TeamSide.HOME. A disabled pill swaps
 * the caller's colors for fixed muted ones.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.SportsHockey
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordetor.domain.model.TeamSide

/**
 * The only state kept here is the scroll position; the caller owns every flag and callback.
 * Because onQuickTimeout defaults to an empty lambda, a caller that omits it still gets a Timeout
 * pill that is tappable whenever canScore is true, but a tap does nothing.
 */
@Composable
fun QuickAccessToolbar(
    canScore: Boolean,
    canUndo: Boolean,
    canRedo: Boolean,
    onQuickGoal: (TeamSide) -> Unit,
    onQuickPenalty: (TeamSide) -> Unit,
    onQuickShot: (TeamSide) -> Unit,
    onQuickTimeout: (TeamSide) -> Unit = {},
    onOpenBatchEntry: () -> Unit,
    onOpenCsvDialog: () -> Unit,
    onOpenCustomizeLayout: () -> Unit,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = Color(0xFF080D18),
        border = BorderStroke(0.5.dp, Color(0xFF1A253A))
    ) {
        // rememberScrollState keeps the scroll offset across recompositions. Padding is applied
        // after horizontalScroll, so the 12dp inset belongs to the scrolled content and shows at
        // both ends instead of staying fixed at the viewport edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each per-team pill hardcodes TeamSide.HOME in its lambda, so no pill on this toolbar
            // sends any other side to the goal, penalty, shot or timeout callbacks.
            ObsidianActionPill(
                label = "Goal",
                icon = Icons.Filled.AddCircleOutline,
                enabled = canScore,
                containerColor = Color(0xFF0E2A47),
                borderColor = Color(0xFF38BDF8).copy(alpha = 0.45f),
                contentColor = Color(0xFF7DD3FC),
                onClick = { onQuickGoal(TeamSide.HOME) }
            )
            ObsidianActionPill(
                label = "Penalty",
                icon = Icons.Filled.WarningAmber,
                enabled = canScore,
                containerColor = Color(0xFF2E1A08),
                borderColor = Color(0xFFFBBF24).copy(alpha = 0.45f),
                contentColor = Color(0xFFFDE68A),
                onClick = { onQuickPenalty(TeamSide.HOME) }
            )
            ObsidianActionPill(
                label = "Shot",
                icon = Icons.Filled.SportsHockey,
                enabled = canScore,
                containerColor = Color(0xFF111A2E),
                borderColor = Color(0xFF334155),
                contentColor = Color(0xFFE2E8F0),
                onClick = { onQuickShot(TeamSide.HOME) }
            )
            ObsidianActionPill(
                label = "Timeout",
                icon = Icons.Filled.Timer,
                enabled = canScore,
                containerColor = Color(0xFF111A2E),
                borderColor = Color(0xFF334155),
                contentColor = Color(0xFFCBD5E1),
                onClick = { onQuickTimeout(TeamSide.HOME) }
            )
            // Batch takes no team, yet it is still gated by canScore like the per-team actions.
            ObsidianActionPill(
                label = "Batch",
                icon = Icons.AutoMirrored.Filled.PlaylistAdd,
                enabled = canScore,
                containerColor = Color(0xFF111A2E),
                borderColor = Color(0xFF334155),
                contentColor = Color(0xFFCBD5E1),
                onClick = onOpenBatchEntry
            )
            // CSV and Layout pass enabled = true and ignore all three flags, so they stay usable
            // even when scoring is blocked.
            ObsidianActionPill(
                label = "CSV",
                icon = Icons.Filled.TableChart,
                enabled = true,
                containerColor = Color(0xFF111A2E),
                borderColor = Color(0xFF334155),
                contentColor = Color(0xFFCBD5E1),
                onClick = onOpenCsvDialog
            )
            ObsidianActionPill(
                label = "Layout",
                icon = Icons.Filled.Tune,
                enabled = true,
                containerColor = Color(0xFF111A2E),
                borderColor = Color(0xFF334155),
                contentColor = Color(0xFFCBD5E1),
                onClick = onOpenCustomizeLayout
            )
            // Undo needs both flags, so canUndo = true with canScore = false still leaves the pill
            // disabled. Redo follows the same rule with canRedo.
            ObsidianActionPill(
                label = "Undo",
                icon = Icons.AutoMirrored.Filled.Undo,
                enabled = canScore && canUndo,
                containerColor = Color(0xFF111A2E),
                borderColor = Color(0xFF334155),
                contentColor = Color(0xFFCBD5E1),
                onClick = onUndo
            )
            ObsidianActionPill(
                label = "Redo",
                icon = Icons.AutoMirrored.Filled.Redo,
                enabled = canScore && canRedo,
                containerColor = Color(0xFF111A2E),
                borderColor = Color(0xFF334155),
                contentColor = Color(0xFFCBD5E1),
                onClick = onRedo
            )
        }
    }
}

/**
 * The enabled flag controls both clickability and colors. When it is false, the caller's three
 * colors are ignored and replaced with fixed muted values, so every disabled pill looks the same
 * whatever its action.
 */
@Composable
private fun ObsidianActionPill(
    label: String,
    icon: ImageVector,
    enabled: Boolean,
    containerColor: Color,
    borderColor: Color,
    contentColor: Color,
    onClick: () -> Unit
) {
    // Passing enabled to the clickable Material3 Surface overload stops onClick from firing while
    // the pill is disabled, so callers don't have to check the flag in their callbacks. The fixed
    // 34dp height keeps all pills the same height whatever their label.
    Surface(
        onClick = onClick,
        modifier = Modifier.height(34.dp),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        color = if (enabled) containerColor else Color(0xFF0B101D),
        border = BorderStroke(
            width = 1.dp,
            color = if (enabled) borderColor else Color(0xFF1A2234)
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The icon has no content description, so the label Text beside it is the only text
            // the pill exposes.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = if (enabled) contentColor else Color(0xFF475569)
            )
            Spacer(modifier = Modifier.width(5.dp))
            // labelMedium's size and weight are overridden here, so only its other attributes,
            // such as font family, still come from the theme.
            Text(
                text = label,
                color = if (enabled) contentColor else Color(0xFF475569),
                style = MaterialTheme.typography.labelMedium.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }
}
