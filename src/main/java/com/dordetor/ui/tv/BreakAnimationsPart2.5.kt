package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.sin

@Composable
fun TshirtCamCanvas(awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // Header count, for example progress 0.5 gives 6 + 1 = 7. From progress 0.75 on, the value
    // stays capped at 10.
    val shotCnt = ((progress * 12f).toInt() + 1).coerceIn(1, 10)
    Column(modifier = modifier.fillMaxSize()) {
        BreakStageHeader("👕 T-SHIRT CANNON BLAST!", Color(0xFFFF5252), "🔥 GATLING MODE • ${shotCnt} / 10 LAUNCHED!", Color(0xFFFFEA00))
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.90f
            val rH = h * 0.90f

            val cx = rLeft + rW * 0.5f
            // The cannon sits at 64% of rink height, so the seating arcs rise above it.
            val cy = rTop + rH * 0.64f

            drawRealIce(this, rLeft, rTop, rW, rH, Color(0xFFFF5252))
            
            // Darken the ice area with a vertical gradient
            drawRoundRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF070D17).copy(alpha = 0.92f),
                        Color(0xFF0D1726).copy(alpha = 0.78f),
                        Color.Transparent
                    ),
                    startY = rTop,
                    endY = rTop + rH * 0.88f
                ),
                topLeft = Offset(rLeft, rTop),
                size = Size(rW, rH),
                cornerRadius = CornerRadius(40f, 40f)
            )

            // The border is drawn after the gradient so the darkening does not dim it.
            drawRoundRect(
                color = Color(0xFFFF5252).copy(alpha = 0.75f),
                topLeft = Offset(rLeft, rTop),
                size = Size(rW, rH),
                cornerRadius = CornerRadius(40f, 40f),
                style = Stroke(width = 6f)
            )

            // Stadium seating and spectators
            for (ring in 1..3) {
                // Row radii are 0.37, 0.50 and 0.63 of rink height. The arc box is 1.35 times
                // wider than tall.
                val rRad = rH * (0.24f + ring * 0.13f)
                val rCol = if (ring % 2 == 0) awayColor else homeColor
                drawArc(
                    color = rCol.copy(alpha = 0.25f),
                    startAngle = 190f,
                    sweepAngle = 160f,
                    useCenter = false,
                    topLeft = Offset(cx - rRad * 1.35f, cy - rRad),
                    size = Size(rRad * 2.7f, rRad * 2f),
                    style = Stroke(width = 20f, cap = StrokeCap.Round)
                )
                
                for (spoke in 0..10) {
                    // Eleven seats from -165 to -15 degrees in 15-degree steps. They use the same
                    // 1.35:1 ellipse as the arc, so they sit on it within its 190 to 350 degree
                    // sweep.
                    val fAng = (-165f + spoke * 15f) * (Math.PI.toFloat() / 180f)
                    val fx = cx + kotlin.math.cos(fAng) * (rRad * 1.35f)
                    val fy = cy + kotlin.math.sin(fAng) * rRad
                    // Drops seats that would fall outside the rink top or within 24 px of its
                    // sides.
                    if (fy > rTop + 20f && fx >= rLeft + 24f && fx <= rLeft + rW - 24f) {
                        // Nine full wave cycles over the animation. Adding spoke + ring to the
                        // phase keeps neighbours out of step.
                        val wave = kotlin.math.sin((progress * Math.PI.toFloat() * 18f) + spoke + ring) * 6f
                        drawRoundRect(color = rCol.copy(alpha = 0.65f), topLeft = Offset(fx - 9f, fy + 3f), size = Size(18f, 12f), cornerRadius = CornerRadius(8f, 2f))
                        // Arms with sleeves and skin-colored hands
                        drawLine(color = rCol.copy(alpha = 0.65f), start = Offset(fx - 7f, fy + 4f), end = Offset(fx - 11f, fy - 4f + wave * 0.5f), strokeWidth = 4.5f, cap = StrokeCap.Round)
                        drawLine(color = when ((spoke + ring) % 3) { 0 -> Color(0xFFFCD34D); 1 -> Color(0xFFF5CB90); else -> Color(0xFFE5B979) }, start = Offset(fx - 11f, fy - 4f + wave * 0.5f), end = Offset(fx - 14f, fy - 14f + wave), strokeWidth = 3f, cap = StrokeCap.Round)
                        drawLine(color = rCol.copy(alpha = 0.65f), start = Offset(fx + 7f, fy + 4f), end = Offset(fx + 11f, fy - 4f - wave * 0.5f), strokeWidth = 4.5f, cap = StrokeCap.Round)
                        drawLine(color = when ((spoke + ring) % 3) { 0 -> Color(0xFFFCD34D); 1 -> Color(0xFFF5CB90); else -> Color(0xFFE5B979) }, start = Offset(fx + 11f, fy - 4f - wave * 0.5f), end = Offset(fx + 14f, fy - 14f - wave), strokeWidth = 3f, cap = StrokeCap.Round)

                        // Neck
                        val skinColor = when ((spoke + ring) % 3) { 0 -> Color(0xFFFCD34D); 1 -> Color(0xFFF5CB90); else -> Color(0xFFE5B979) }
                        drawLine(color = skinColor, start = Offset(fx, fy - 1f), end = Offset(fx, fy + 4f), strokeWidth = 5f, cap = StrokeCap.Round)
                        
                        // Head with hair
                        drawCircle(color = skinColor, radius = 8.5f, center = Offset(fx, fy - 4f))
                        val hairColor = if ((spoke + ring) % 2 == 0) Color(0xFF3D2B1F) else Color(0xFF0F172A)
                        drawArc(
                            color = hairColor,
                            startAngle = 175f,
                            sweepAngle = 190f,
                            useCenter = false,
                            topLeft = Offset(fx - 9f, fy - 13.5f),
                            size = Size(18f, 15f)
                        )
                        drawPlayerFace(this, fx, fy - 4f, 8.5f, 0f, false)
                    }
                }
            }

            // Turret aiming oscillation
            val aimAng = (-150f + sin(progress * Math.PI.toFloat() * 6f) * 65f) * (Math.PI.toFloat() / 180f)
            // Perpendicular to the aim, used to offset the barrels and the clamp sideways.
            val pAng = aimAng + Math.PI.toFloat() / 2f

            // Muzzle position
            val muzX = cx + kotlin.math.cos(aimAng) * 86f
            val muzY = cy + kotlin.math.sin(aimAng) * 86f

            // The laser dot lands on an ellipse of 0.38 rink width by 0.44 rink height around the
            // cannon.
            val laserX = cx + kotlin.math.cos(aimAng) * (rW * 0.38f)
            val laserY = cy + kotlin.math.sin(aimAng) * (rH * 0.44f)
            
            drawLine(color = Color(0xFFEF4444).copy(alpha = 0.45f), start = Offset(muzX, muzY), end = Offset(laserX, laserY), strokeWidth = 2.5f)
            drawCircle(color = Color(0xFFEF4444).copy(alpha = 0.85f * pulse), radius = 12f, center = Offset(laserX, laserY), style = Stroke(width = 3f))
            drawCircle(color = Color(0xFFEF4444), radius = 4f, center = Offset(laserX, laserY))

            // Flying T-shirts
            for (s in 0 until 10) {
                // Shot s leaves the cannon at progress s * 0.08, so the last shot (s = 9) leaves
                // at 0.72. Each flight takes 0.26 of progress, so that shot lands at 0.98.
                val t0 = s * 0.08f
                if (progress >= t0) {
                    val fT = ((progress - t0) / 0.26f).coerceIn(0f, 1f)
                    // Ten launch angles spread evenly from -155 to -25 degrees in steps of about
                    // 14.4, all pointing up the screen.
                    val baseAng = (-155f + s * 130f / 9f) * (Math.PI.toFloat() / 180f)
                    
                    // Flight starts at 54 px, just inside the 56 px wheel drawn later, so shirts
                    // appear to come out from under the cannon.
                    val dist = 54f + fT * (rW * 0.39f - 54f)
                    val sx = cx + kotlin.math.cos(baseAng) * dist
                    // The vertical travel is squashed by 0.68 to follow the flattened fan. The sin
                    // term lifts the shirt up to 68 px at mid-flight (fT = 0.5) and returns to 0
                    // on landing.
                    val sy = cy + kotlin.math.sin(baseAng) * (dist * 0.68f) - (sin(fT * Math.PI.toFloat()) * 68f)

                    val sCol = if (s % 2 == 0) awayColor else homeColor
                    
                    // Fading air trail
                    drawLine(
                        color = Color.White.copy(alpha = 0.34f * (1f - fT * 0.65f)),
                        start = Offset(cx, cy),
                        end = Offset(sx, sy),
                        strokeWidth = 7f,
                        cap = StrokeCap.Round
                    )
                    // The launch ring is shown only during the first 60% of each flight.
                    if (fT < 0.6f) {
                        val ringX = cx + kotlin.math.cos(baseAng) * (dist * 0.5f)
                        val ringY = cy + kotlin.math.sin(baseAng) * (dist * 0.34f) - (sin(fT * 0.5f * Math.PI.toFloat()) * 34f)
                        drawCircle(
                            color = Color.White.copy(alpha = (1f - fT) * 0.38f),
                            radius = 12f + fT * 24f,
                            center = Offset(ringX, ringY),
                            style = Stroke(width = 3f)
                        )
                    }

                    // One full spin while fT goes from 0 to 1, ending at a resting tilt of (s -
                    // 4.5) * 8 degrees: s = 0 rests at -36, s = 9 at +36.
                    val rotAng = (1f - fT) * 360f + (s - 4.5f) * 8f
                    withTransform({ rotate(rotAng, Offset(sx, sy)) }) {
                        // Spinning T-shirt
                        drawRoundRect(color = sCol, topLeft = Offset(sx - 28f, sy - 16f), size = Size(56f, 14f), cornerRadius = CornerRadius(6f, 6f)) // Sleeves
                        drawRoundRect(color = sCol, topLeft = Offset(sx - 16f, sy - 18f), size = Size(32f, 36f), cornerRadius = CornerRadius(6f, 6f)) // Body
                        drawLine(color = Color.White.copy(alpha = 0.9f), start = Offset(sx - 16f, sy + 2f), end = Offset(sx + 16f, sy + 2f), strokeWidth = 6f) // white chest line
                        drawCircle(color = Color(0xFFFFEA00), radius = 5f, center = Offset(sx, sy - 6f)) // logo
                        drawCircle(color = Color(0xFF0F172A), radius = 7f, center = Offset(sx, sy - 18f)) // collar
                    }
                    
                    // The landing highlight starts at 95% of the flight and then pulses.
                    if (fT >= 0.95f) {
                        drawCircle(color = Color(0xFFFFEA00).copy(alpha = pulse * 0.8f), radius = 36f, center = Offset(sx, sy), style = Stroke(width = 4.5f))
                    }
                }
            }

            // T-shirt cannon and operator
            
            // Wheel
            drawCircle(color = Color(0xFF1E293B), radius = 56f, center = Offset(cx, cy))
            drawCircle(color = Color(0xFF38BDF8).copy(alpha = 0.72f), radius = 56f, center = Offset(cx, cy), style = Stroke(width = 4f))
            drawCircle(color = Color(0xFF0F172A), radius = 14f, center = Offset(cx - 38f, cy + 32f)) // chassis axle wheels
            drawCircle(color = Color(0xFF0F172A), radius = 14f, center = Offset(cx + 38f, cy + 32f))
            
            // Handle
            drawRoundRect(color = Color(0xFFEF4444), topLeft = Offset(cx - 36f, cy - 20f), size = Size(18f, 40f), cornerRadius = CornerRadius(8f, 8f))
            drawCircle(color = Color.White, radius = 6f, center = Offset(cx - 27f, cy - 22f)) // handle knob
            
            // Operator in the away color
            drawRoundRect(color = awayColor, topLeft = Offset(cx - 22f, cy - 10f), size = Size(44f, 42f), cornerRadius = CornerRadius(14f, 14f)) // Jersey body
            
            // Operator head and face
            drawCircle(color = Color(0xFFFBBF24), radius = 24f, center = Offset(cx, cy - 26f))
            drawPlayerFace(this, cx, cy - 24f, 22f, 0f, false)
            drawRoundRect(color = Color(0xFF0F172A).copy(alpha = 0.3f), topLeft = Offset(cx - 16f, cy - 32f), size = Size(32f, 9f), cornerRadius = CornerRadius(4f, 4f))

            // Cannon barrels
            for (b in -1..1) {
                // The three barrels sit 8 px apart across the aim direction, with the lighter one
                // in the middle.
                val bOffX = kotlin.math.cos(pAng) * (b * 8f)
                val bOffY = kotlin.math.sin(pAng) * (b * 8f)
                drawLine(
                    color = if (b == 0) Color(0xFFF8FAFC) else Color(0xFF94A3B8),
                    start = Offset(cx + bOffX, cy + bOffY),
                    end = Offset(muzX + bOffX, muzY + bOffY),
                    strokeWidth = 9f,
                    cap = StrokeCap.Round
                )
            }
            // Barrel clamp
            val clampX = cx + kotlin.math.cos(aimAng) * 64f
            val clampY = cy + kotlin.math.sin(aimAng) * 64f
            // The clamp crosses the barrels 64 px out and is 28 px long.
            drawLine(color = Color(0xFFF59E0B), start = Offset(clampX - kotlin.math.cos(pAng) * 14f, clampY - kotlin.math.sin(pAng) * 14f), end = Offset(clampX + kotlin.math.cos(pAng) * 14f, clampY + kotlin.math.sin(pAng) * 14f), strokeWidth = 6f, cap = StrokeCap.Round)

            // Barrel hub
            drawCircle(color = Color(0xFFF59E0B), radius = 20f, center = Offset(cx, cy))
            // The hub is drawn after the barrels so it covers their inner ends.
            drawCircle(color = Color.White, radius = 8f, center = Offset(cx, cy))
            
            // Muzzle smoke puffs
            for (pf in 0..2) {
                // With pulse at 0 the puffs stack on the muzzle, and their alpha is also 0, so
                // nothing shows.
                val pfDist = pf * 12f * pulse
                val pfx = muzX + kotlin.math.cos(aimAng) * pfDist
                val pfy = muzY + kotlin.math.sin(aimAng) * pfDist
                drawCircle(color = Color.White.copy(alpha = (0.78f - pf * 0.2f) * pulse), radius = 24f - pf * 4f, center = Offset(pfx, pfy))
            }
            drawCircle(color = Color(0xFFFFEA00).copy(alpha = pulse * 0.85f), radius = 13f, center = Offset(muzX, muzY))
        }
    }
}
