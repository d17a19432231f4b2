/*
 * Renders a hockey shot-zone picker: a drawn rink backdrop with tappable zone cards layered on
 * top, a header badge for the current pick, and a row of filter chips below. The picker holds no
 * selection of its own. The caller passes the current zone in, and every tap reports back through
 * onZoneSelect, with null when the already selected zone is tapped again, so each control toggles.
 * ZoneCard styles each tappable area from its selected and high-danger flags, IceRinkCanvas draws
 * markings scaled to the available box, and zoneColor supplies the badge accent, whose values
 * match the colors passed to the cards by hand.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.model.ShotZone

/**
 * Stateless picker: what shows as selected comes only from selectedZone, so the caller must store
 * the value it receives in onZoneSelect and pass it back in, or taps will have no visible effect.
 * Every card and chip computes its toggle from the same selectedZone, so they always agree.
 */
@Composable
fun InteractiveIceRinkZonePicker(
    selectedZone: ShotZone?,
    onZoneSelect: (ShotZone?) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Heading / Header of the Zone picker
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Shot Zone — Tap Rink or Chip",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold
            )
            // The badge appears only while a zone is selected. It takes its fill (the accent at
            // 20% alpha) and its border from zoneColor, not from the card colors below.
            if (selectedZone != null) {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = selectedZone.zoneColor().copy(alpha = 0.2f),
                    border = BorderStroke(1.dp, selectedZone.zoneColor())
                ) {
                    Text(
                        text = "Selected: ${selectedZone.name}",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = selectedZone.zoneColor(),
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // Drawing the ice rink container
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(210.dp),
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomStart = 24.dp, bottomEnd = 24.dp),
            color = Color(0xFF0F172A), // Dark icy slate blue
            border = BorderStroke(2.dp, Color(0xFF334155))
        ) {
            // Box stacks its children in order, so the canvas is drawn first and the card column
            // sits above it and receives the taps. The canvas itself has no click handling.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                IceRinkCanvas()

                // Foreground buttons organized over Canvas zones
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Top section: RUSH & POINT
                    ZoneCard(
                        title = "⚡ RUSH / TRANSITION",
                        subtitle = "Fast break & neutral zone entries",
                        selected = selectedZone == ShotZone.RUSH,
                        activeColor = Color(0xFFFFD600),
                        onClick = { onZoneSelect(if (selectedZone == ShotZone.RUSH) null else ShotZone.RUSH) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.9f)
                    )
                    // The column's height left after its 6dp padding and two 4dp gaps is split 0.9
                    // : 0.9 : 1.3 (total 3.1). Each top card gets about 29% of it and the bottom
                    // row about 42%.
                    ZoneCard(
                        title = "🏒 POINT",
                        subtitle = "High blue line & defense shots",
                        selected = selectedZone == ShotZone.POINT,
                        activeColor = Color(0xFF00E5FF),
                        onClick = { onZoneSelect(if (selectedZone == ShotZone.POINT) null else ShotZone.POINT) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.9f)
                    )

                    // Bottom section: DANGER & BOARDS
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1.3f),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both BOARDS cards map to ShotZone.PERIMETER, so they highlight together
                        // and either one toggles the same zone. Row widths split 0.9 : 1.4 : 0.9
                        // (total 3.2), giving the slot card about 44% of the width.
                        ZoneCard(
                            title = "BOARDS",
                            subtitle = "Perimeter",
                            selected = selectedZone == ShotZone.PERIMETER,
                            activeColor = Color(0xFF26A69A),
                            onClick = { onZoneSelect(if (selectedZone == ShotZone.PERIMETER) null else ShotZone.PERIMETER) },
                            modifier = Modifier
                                .weight(0.9f)
                                .fillMaxHeight()
                        )
                        // isHighDanger gives this card a reddish tint and border while unselected
                        // and a stronger 0.35 fill alpha when selected (other cards use 0.25).
                        ZoneCard(
                            title = "🔥 HIGH DANGER",
                            subtitle = "THE SLOT",
                            selected = selectedZone == ShotZone.SLOT,
                            activeColor = Color(0xFFFF3D00),
                            onClick = { onZoneSelect(if (selectedZone == ShotZone.SLOT) null else ShotZone.SLOT) },
                            modifier = Modifier
                                .weight(1.4f)
                                .fillMaxHeight(),
                            isHighDanger = true
                        )
                        ZoneCard(
                            title = "BOARDS",
                            subtitle = "Perimeter",
                            selected = selectedZone == ShotZone.PERIMETER,
                            activeColor = Color(0xFF26A69A),
                            onClick = { onZoneSelect(if (selectedZone == ShotZone.PERIMETER) null else ShotZone.PERIMETER) },
                            modifier = Modifier
                                .weight(0.9f)
                                .fillMaxHeight()
                        )
                    }
                }
            }
        }

        // Quick selection chips row underneath
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // ShotZone is an enum whose four entries are all listed in zoneColor, so this renders
            // four chips in declaration order. Chips use the same toggle rule as the cards and
            // offer a compact way to select.
            ShotZone.entries.forEach { zone ->
                FilterChip(
                    selected = selectedZone == zone,
                    onClick = { onZoneSelect(if (selectedZone == zone) null else zone) },
                    label = {
                        Text(
                            text = zone.label,
                            fontWeight = if (selectedZone == zone) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                )
            }
        }
    }
}

/**
 * Tappable rounded tile used for each rink zone. The caller supplies the layout weight through
 * modifier and decides what a click means. The tile only reflects the selected flag it is given.
 */
@Composable
private fun ZoneCard(
    title: String,
    subtitle: String,
    selected: Boolean,
    activeColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isHighDanger: Boolean = false
) {
    // Selected tiles show the accent color translucent (0.25 alpha, or 0.35 for high danger).
    // Unselected tiles fall back to a dark red at 0.5 alpha or a dark slate at 0.45, so the rink
    // lines stay visible through them.
    val bgColor = if (selected) activeColor.copy(alpha = if (isHighDanger) 0.35f else 0.25f) 
                  else if (isHighDanger) Color(0xFF2A1515).copy(alpha = 0.5f) else Color(0xFF1E293B).copy(alpha = 0.45f)
    // When selected, both the border color and its width (2dp instead of 1dp) change, so a
    // selected tile stands out even when accents look similar.
    val borderColor = if (selected) activeColor else if (isHighDanger) Color(0xFFFF5252).copy(alpha = 0.3f) else Color(0xFF475569).copy(alpha = 0.3f)
    val borderWidth = if (selected) 2.dp else 1.dp

    // Modifier order matters here. Clipping first keeps the background and the click ripple inside
    // the rounded corners. Padding comes last, so it insets only the text while the whole tile
    // stays tappable. Role.Button lets accessibility services announce the tile as a button.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor)
            .border(borderWidth, borderColor, RoundedCornerShape(8.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // maxLines = 1 keeps the short bottom-row tiles from growing. Text that does not fit
            // is cut off rather than wrapped.
            Text(
                text = title,
                color = if (selected) activeColor else Color.White,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = subtitle,
                color = if (selected) activeColor.copy(alpha = 0.9f) else Color(0xFF94A3B8),
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
            )
        }
    }
}

/**
 * Draws rink markings behind the cards. Vertical and horizontal positions are fractions of the
 * canvas size, so they follow the 210dp container and any width. Line widths, crease, net and
 * circle sizes are fixed in dp and do not scale.
 */
@Composable
private fun IceRinkCanvas() {
    Canvas(modifier = Modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height

        // Blue line separating neutral and offensive zones
        val blueLineY = h * 0.28f
        // The blue line sits at 28% of the height, across the full width. For a 210px-tall canvas
        // that is y = 58.8px, inside the band covered by the top cards.
        drawLine(
            color = Color(0xFF1976D2),
            start = Offset(0f, blueLineY),
            end = Offset(w, blueLineY),
            strokeWidth = 3.dp.toPx()
        )

        // Goal line at the bottom
        val goalLineY = h * 0.88f
        // The goal line sits at 88% of the height and is inset 12dp from each side. The crease and
        // net below are both anchored to goalLineY, so moving this line moves them too.
        drawLine(
            color = Color(0xFFD32F2F),
            start = Offset(12.dp.toPx(), goalLineY),
            end = Offset(w - 12.dp.toPx(), goalLineY),
            strokeWidth = 2.dp.toPx()
        )

        // Crease of the goal
        val creaseRadius = 18.dp.toPx()
        val centerX = w / 2f
        // Compose measures angles clockwise from 3 o'clock. Starting at 180° and sweeping 180°
        // passes through 270° (12 o'clock), which gives a half-disk above the goal line, centered
        // at centerX. The fill is drawn first so the outline below stays on top.
        drawArc(
            color = Color(0xFF81D4FA).copy(alpha = 0.35f),
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = true,
            topLeft = Offset(centerX - creaseRadius, goalLineY - creaseRadius),
            size = Size(creaseRadius * 2f, creaseRadius * 2f)
        )
        // Draws the same arc as an outline. useCenter = false draws only the curve, without the
        // two radii to the center.
        drawArc(
            color = Color(0xFFD32F2F),
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(centerX - creaseRadius, goalLineY - creaseRadius),
            size = Size(creaseRadius * 2f, creaseRadius * 2f),
            style = Stroke(width = 1.5.dp.toPx())
        )

        // Goal net box (center of bottom)
        val netWidth = 24.dp.toPx()
        val netHeight = 8.dp.toPx()
        // The net's top edge lies on the goal line and it extends 8dp downward, centered
        // horizontally, so it sits below the line, away from the crease.
        drawRect(
            color = Color(0xFFD32F2F),
            topLeft = Offset(centerX - netWidth / 2f, goalLineY),
            size = Size(netWidth, netHeight),
            style = Stroke(width = 1.5.dp.toPx())
        )

        // Faceoff dots inside offensive zone
        val dotY = h * 0.72f
        // The faceoff dots sit at 22% and 78% of the width, at 72% of the height. For a 300px-wide
        // canvas that is x = 66px and x = 234px.
        val leftDotX = w * 0.22f
        val rightDotX = w * 0.78f
        val dotRadius = 4.dp.toPx()

        drawCircle(
            color = Color(0xFFD32F2F),
            radius = dotRadius,
            center = Offset(leftDotX, dotY)
        )
        // A faint 24dp-radius ring is drawn around each dot as a stroke only. It is drawn after
        // the dot, so it appears on top of it.
        drawCircle(
            color = Color(0xFFD32F2F).copy(alpha = 0.3f),
            radius = 24.dp.toPx(),
            center = Offset(leftDotX, dotY),
            style = Stroke(width = 1.dp.toPx())
        )

        drawCircle(
            color = Color(0xFFD32F2F),
            radius = dotRadius,
            center = Offset(rightDotX, dotY)
        )
        drawCircle(
            color = Color(0xFFD32F2F).copy(alpha = 0.3f),
            radius = 24.dp.toPx(),
            center = Offset(rightDotX, dotY),
            style = Stroke(width = 1.dp.toPx())
        )
    }
}

/**
 * This when has no else branch, so adding a ShotZone entry fails to compile until a color is added
 * here. The values match the activeColor arguments passed to the cards and must be changed in both
 * places.
 */
private fun ShotZone.zoneColor(): Color = when (this) {
    ShotZone.SLOT -> Color(0xFFFF3D00)
    ShotZone.POINT -> Color(0xFF00E5FF)
    ShotZone.RUSH -> Color(0xFFFFD600)
    ShotZone.PERIMETER -> Color(0xFF26A69A)
}
