/*
 * Renders a compact live scoreboard card from a ScoreboardSnapshot plus optional team and roster
 * data, and lists each side's running penalties with countdown bars. ScoreboardPreview resolves
 * the team colours and picks what goes on the left and right from the swapped flag. It then draws
 * a header, the period and clock, the score row, the penalty lists and a rotating sponsor line.
 * For each non-empty penalty list it calls PenaltySlots, which emits a header row and one card per
 * penalty directly into the caller's Column, so they stack with that Column's spacing. Scores,
 * clocks and penalties are read from the snapshot on each recomposition; the only state held here
 * is the sponsor index and the pulse animations.
 */
package com.dordetor.ui.live

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.ActivePenalty
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Team
import com.dordetor.ui.theme.parseHexColor
import com.dordetor.ui.tv.SCOREBOARD_SPONSORS

import kotlinx.coroutines.delay

/**
 * Live scoreboard preview card: team names + scores, period, clock and
 * per-team active penalties with countdown.
 */
@Composable
fun ScoreboardPreview(
    homeName: String,
    awayName: String,
    snapshot: ScoreboardSnapshot,
    homeTeam: Team? = null,
    awayTeam: Team? = null,
    /** When false, the card does not scroll internally; the parent
     *  provides the scrolling. */
    nestedScroll: Boolean = true,
    /** Players used to label penalty clocks per team (matched by id). */
    homeRoster: List<Player> = emptyList(),
    awayRoster: List<Player> = emptyList(),
    /** Swap scoreboard left/right positions of home and away. */
    swapped: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Fallback colours for each side. Each is passed to parseHexColor together with that team's
    // primaryColorHex, which is null whenever the matching Team argument is null.
    val defaultHome = Color(0xFF1E88E5)
    val defaultAway = Color(0xFFD32F2F)
    val homeColor = parseHexColor(homeTeam?.primaryColorHex, defaultHome)
    val awayColor = parseHexColor(awayTeam?.primaryColorHex, defaultAway)

    // When swapped, visually flip the left/right positions of home and away.
    val displayLeftName = if (swapped) awayName else homeName
    val displayRightName = if (swapped) homeName else awayName
    val displayLeftColor = if (swapped) awayColor else homeColor
    val displayRightColor = if (swapped) homeColor else awayColor
    // Every left/right value comes from the same swapped test, so name, colour, score and badge
    // always move together. For example, with swapped true, home 3 and away 1, the left shows the
    // away name, colour and score 1, and the right shows the home ones with 3.
    val displayLeftScore = if (swapped) snapshot.awayScore else snapshot.homeScore
    val displayRightScore = if (swapped) snapshot.homeScore else snapshot.awayScore
    // The badge text follows the same flip, so the left badge names whichever team is actually
    // shown on the left.
    val displayLeftBadge = if (swapped) "AWAY" else "HOME"
    val displayRightBadge = if (swapped) "HOME" else "AWAY"

    // When nestedScroll is true, the scroll modifier is chained before the padding, so the 6dp
    // padding scrolls along with the content. When false, no internal scroll is added and the card
    // relies on its parent to scroll.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF0A0F18),
        border = BorderStroke(1.5.dp, Color(0xFF1E293B)),
        modifier = modifier
            .then(if (nestedScroll) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(6.dp),
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed title and the live tag are pushed to opposite edges by SpaceBetween in
                // the enclosing Row.
                Text(
                    "ARENA SCOREBOARD",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                    color = Color(0xFF00E5FF),
                )
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFF00E676).copy(alpha = 0.2f),
                ) {
                    Text(
                        "● LIVE",
                        modifier = androidx.compose.ui.Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, fontWeight = FontWeight.Black),
                        color = Color(0xFF00E676)
                    )
                }
            }

            // Period / clock bar
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The period label is uppercased only for display; the snapshot value itself is
                // not changed.
                Text(
                    snapshot.periodLabel.uppercase(),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                )
                // The clock text is whatever formatClock returns for the snapshot's remaining
                // milliseconds, drawn in a monospace font.
                Text(
                    formatClock(snapshot.clockRemainingMs),
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp,
                    ),
                    color = Color(0xFFFFD600),
                )
            }

            // Score row — visual positions swap when [swapped] is true
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Left team
                Column(horizontalAlignment = Alignment.Start) {
                    // Without a team name, show the HOME/AWAY badge instead
                    if (displayLeftName.isBlank()) {
                        // The badge appears only when the name is blank. The name Text below is
                        // still emitted with the empty string, so the row keeps its colour dot and
                        // score either way.
                        Text(
                            displayLeftBadge,
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                            fontWeight = FontWeight.Black,
                            color = displayLeftColor,
                            letterSpacing = 1.2.sp,
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Surface(
                            modifier = Modifier.size(10.dp),
                            shape = CircleShape,
                            color = displayLeftColor,
                        ) {}
                        Text(displayLeftName, fontWeight = FontWeight.Black, color = Color.White)
                        // The score is turned into text by string interpolation and coloured with
                        // the side's colour rather than white.
                        Text(
                            "${displayLeftScore}",
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                                fontWeight = FontWeight.Black,
                            ),
                            color = displayLeftColor,
                        )
                    }
                }
                // Center divider
                Text("–", fontWeight = FontWeight.Bold, color = Color(0xFF64748B))
                // Right team
                Column(horizontalAlignment = Alignment.End) {
                    // The right column mirrors the left one's blank-name check, using the
                    // right-hand badge and colour.
                    if (displayRightName.isBlank()) {
                        Text(
                            displayRightBadge,
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                            fontWeight = FontWeight.Black,
                            color = displayRightColor,
                            letterSpacing = 1.2.sp,
                        )
                    }
                    // The order is reversed from the left side: score, then name, then the dot at
                    // the outer edge. This keeps both scores next to the central dash.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "${displayRightScore}",
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                                fontWeight = FontWeight.Black,
                            ),
                            color = displayRightColor,
                        )
                        Text(displayRightName, fontWeight = FontWeight.Black, color = Color.White)
                        Surface(
                            modifier = Modifier.size(10.dp),
                            shape = CircleShape,
                            color = displayRightColor,
                        ) {}
                    }
                }
            }

            // Ref-set penalties, in the same left/right order as the score row
            if (swapped) {
                // Each list is passed with its own team's name, roster and colour whatever the
                // swap state. Only the order of the two calls changes, so the penalty sections
                // read in the same left/right order as the score row.
                if (snapshot.awayPenalties.isNotEmpty()) {
                    // The isNotEmpty checks skip the call entirely. PenaltySlots also returns
                    // early on an empty list, so an empty side emits nothing either way.
                    PenaltySlots(
                        label = awayName,
                        penalties = snapshot.awayPenalties,
                        roster = awayRoster,
                        teamColor = awayColor,
                    )
                }
                if (snapshot.homePenalties.isNotEmpty()) {
                    PenaltySlots(
                        label = homeName,
                        penalties = snapshot.homePenalties,
                        roster = homeRoster,
                        teamColor = homeColor,
                    )
                }
            } else {
                // In the unswapped order, home penalties come first, matching home on the left.
                if (snapshot.homePenalties.isNotEmpty()) {
                    PenaltySlots(
                        label = homeName,
                        penalties = snapshot.homePenalties,
                        roster = homeRoster,
                        teamColor = homeColor,
                    )
                }
                if (snapshot.awayPenalties.isNotEmpty()) {
                    PenaltySlots(
                        label = awayName,
                        penalties = snapshot.awayPenalties,
                        roster = awayRoster,
                        teamColor = awayColor,
                    )
                }
            }

            // Sponsor banner + hardware feed mirror note
            var sponsorIndex by remember { mutableIntStateOf(0) }
            // Keyed on Unit, the effect starts once when the card enters composition and is
            // cancelled when it leaves. The index above is remembered, so snapshot updates don't
            // reset it. Every 5000 ms the index advances modulo the sponsor count: with three
            // sponsors it cycles 0, 1, 2, 0.
            LaunchedEffect(Unit) {
                // Rotate through the sponsors
                while (true) {
                    delay(5000)
                    sponsorIndex = (sponsorIndex + 1) % SCOREBOARD_SPONSORS.size
                }
            }

            // The modulo in the effect keeps the index within the list, so the lookup below reads
            // the current sponsor. The right-hand text is a fixed caption.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "★ AD: ${SCOREBOARD_SPONSORS[sponsorIndex].name}",
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, fontWeight = FontWeight.Black),
                    color = Color(0xFFF59E0B),
                )
                Text(
                    "Hardware Feed Mirror (Daktronics / OES / Nevco)",
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                    color = Color(0xFF64748B),
                )
            }
        }
    }
}

/**
 * Active ref-set penalties of one team, each with its countdown clock.
 */
@Composable
fun PenaltySlots(
    label: String,
    penalties: List<ActivePenalty>,
    roster: List<Player> = emptyList(),
    teamColor: Color? = null,
) {
    // Returns before emitting anything, so no header appears for a team without penalties.
    if (penalties.isEmpty()) return
    // The colour dot is drawn only when teamColor is non-null. Callers that omit it get a
    // text-only header.
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (teamColor != null) {
            Surface(
                modifier = Modifier.size(8.dp),
                shape = CircleShape,
                color = teamColor,
            ) {}
        }
        // The header is the label followed by " Penalties". A blank label still leaves the word
        // Penalties shown.
        Text(
            "$label Penalties",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
        )
    }
    // Each penalty becomes a Surface emitted next to the header, not wrapped in a Column of its
    // own. Inside ScoreboardPreview they stack in its Column with 8dp spacing between items.
    penalties.forEach { penalty ->
        val player = roster.firstOrNull { it.id == penalty.playerId }
        val kindLabel = penalty.kind.name
        // The player is the first roster entry whose id equals the penalty's playerId. With no
        // match, or an empty roster, the title is just "Penalty"; otherwise it is "#", the
        // player's number, a space and the name.
        val infractionText = player?.let { "#${it.number} ${it.name}" } ?: "Penalty"
        // The infraction text is used unless it is null or blank; in both of those cases the
        // kind's name is shown instead. For example, an infraction of "" falls back to the kind
        // name.
        val reason = penalty.infraction?.ifBlank { kindLabel } ?: kindLabel
        // This is the fraction of the penalty still to run, clamped to 0..1. The divisor is at
        // least 1, so a zero duration never divides by zero. For example, 30000 ms left of 120000
        // gives 0.25, and any remaining time above the duration clamps to 1.
        val progress = (penalty.remainingMs.toFloat() / penalty.durationMs.coerceAtLeast(1)).coerceIn(0f, 1f)
        // The range is inclusive and in milliseconds. 10000 counts as expiring and 10001 does not.
        // 0 does not either, so a finished penalty loses the orange styling and pulse.
        val isExpiringSoon = penalty.remainingMs in 1..10000L

        // Pulsing border alpha for penalties about to expire.
        val infiniteTransition = rememberInfiniteTransition(label = "PenaltyExpiring")
        // The transition is created for every penalty, expiring or not, so each item makes the
        // same remembered calls whenever it crosses the threshold. The alpha swings from 0.4 to 1
        // over 500 ms and back, but only the border below reads it.
        val pulseAlpha by infiniteTransition.animateFloat(
            initialValue = 0.4f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(500),
                repeatMode = RepeatMode.Reverse
            ),
            label = "pulseAlpha"
        )

        // Expiring penalties get a fixed dark container colour. All others use the theme's
        // surfaceVariant at 70% alpha.
        val containerColor = if (isExpiringSoon) {
            Color(0xFF3E2723) // Dark background for expiring penalties
        } else {
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
        }

        // Only expiring penalties get the 2dp orange border, whose alpha follows the pulse. The
        // plain Modifier otherwise adds nothing to the chain.
        val borderModifier = if (isExpiringSoon) {
            Modifier.border(2.dp, Color(0xFFFF9100).copy(alpha = pulseAlpha), RoundedCornerShape(8.dp))
        } else {
            Modifier
        }

        // The border is chained after the vertical padding, so it is drawn inside the 2dp gap and
        // follows the same 8dp corner shape as the Surface.
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = containerColor,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp)
                .then(borderModifier),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) lets the title take the width left over in the row, and the
                    // single-line ellipsis truncates long names. This keeps the clock on the right
                    // from being squeezed out.
                    Text(
                        "$infractionText • $reason",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The EXPIRING tag shows only inside the 1..10000 ms window, with a 6dp
                        // gap before the clock.
                        if (isExpiringSoon) {
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = Color(0xFFFF9100),
                                modifier = Modifier.padding(end = 6.dp)
                            ) {
                                Text(
                                    "EXPIRING",
                                    modifier = androidx.compose.ui.Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 8.sp, fontWeight = FontWeight.Black),
                                    color = Color.White
                                )
                            }
                        }
                        // The clock colour switches with isExpiringSoon, and the progress bar
                        // below uses the same pair of colours so both change together.
                        Text(
                            formatClock(penalty.remainingMs),
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                                fontWeight = FontWeight.Black,
                            ),
                            color = if (isExpiringSoon) Color(0xFFFF9100) else Color(0xFFFFC107),
                        )
                    }
                }
                // Remaining fraction of the penalty
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(5.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = if (isExpiringSoon) Color(0xFFFF9100) else Color(0xFFFFC107),
                    trackColor = Color(0x33FFC107)
                )
            }
        }
    }
}
