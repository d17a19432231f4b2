package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun HardShotCanvas(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    slotNum: Int,
    modifier: Modifier = Modifier
) {
    // The shooter takes the away color on even slots and the goalie takes the other one, so the
    // two always differ.
    val sCol = if (slotNum % 2 == 0) awayColor else homeColor
    // The hit flag flips at 0.5, the same moment the glass leg of the puck path ends, so the
    // shattered glass appears as the puck arrives.
    val isHit = progress >= 0.5f
    val mphTxt = if (progress < 0.22f) "🏒 WINDUP..."
    else if (progress < 0.38f) {
        // Speed climbs from 72 to 110 over the shot leg. At progress 0.30 it is 72 + (0.08 / 0.16
        // * 38) = 91, truncated by toInt.
        val m = 72 + ((progress - 0.22f) / 0.16f * 38f).toInt()
        "$m MPH • ROCKET SHOT!"
    }
    else if (progress < 0.5f) "💥 110.2 MPH • OFF THE CROSSBAR!"
    else "💥 116.4 MPH • SHATTERED THE GLASS!"

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BreakStageHeader("💥 HARDEST SHOT CONTEST!", sCol, mphTxt, Color(0xFFFFEA00))
        // The weight lets the canvas take all the height left under the header.
        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width; val h = size.height
            val rLeft = w * 0.05f; val rTop = h * 0.05f; val rW = w * 0.9f; val rH = h * 0.9f
            val cy = rTop + rH * 0.52f
            val netX = rLeft + rW * 0.68f; val netW = rW * 0.075f; val netH = rH * 0.40f
            val netTop = cy - netH * 0.5f; val netBottom = cy + netH * 0.5f
            val glassX = rLeft + rW * 0.86f; val gTop = cy - rH * 0.38f; val gBot = cy + rH * 0.38f
            // The impact point sits 0.22 * rH above the centre line and the ice line the same
            // distance below it, so the puck falls 0.44 * rH.
            val impactGlassX = glassX; val impactGlassY = cy - rH * 0.22f
            val iceY = cy + rH * 0.22f
            // 4 px below the net top, which is where the crossbar is hit.
            val deflectX = netX; val deflectY = netTop + 4f

            val sx = rLeft + rW * 0.16f  // SHOOTER on left
            // The puck starts just ahead of the shooter, about where the ice spray is centred.
            val pStartX = sx + 66f
            val pStartY = cy + 28f

            // 1. Rink
            drawRealIce(this, rLeft, rTop, rW, rH, sCol)

            // 2. Velocity gauge, filling up during the shot
            val gaugeW = rW * 0.34f
            val gaugeX = rLeft + rW * 0.28f
            // The gauge runs from 0.15 to 0.85 during the shot, then snaps to full. At 0.15 two
            // bars are lit (0/12 and 1/12 ≤ 0.15), at 0.85 eleven are lit, and at 1.0 all twelve
            // are lit.
            val gaugeFrac = if (progress < 0.22f) 0.15f else if (progress < 0.38f) 0.15f + ((progress - 0.22f) / 0.16f * 0.7f) else 1.0f
            for (b in 0 until 12) {
                val lit = (b / 12f) <= gaugeFrac
                val bx = gaugeX + b * (gaugeW / 12f)
                // Bars 0 to 4 are green, 5 to 8 yellow, and 9 to 11 red.
                val bCol = if (!lit) Color(0xFF1E293B) else if (b >= 9) Color(0xFFEF4444) else if (b >= 5) Color(0xFFFACC15) else Color(0xFF3FB950)
                drawRoundRect(bCol, Offset(bx, rTop + 24f), Size(gaugeW / 12f - 6f, 18f), CornerRadius(4f, 4f))
            }

            // Goal line and net
            drawLine(Color(0xFFEF4444).copy(alpha = 0.85f), Offset(netX, rTop + 14f), Offset(netX, rTop + rH - 14f), strokeWidth = 5f)
            drawProGoalNet(this, netX, cy, netW, netH)

            // 3. Goalie in the other team's color
            val gCol = if (slotNum % 2 == 0) homeColor else awayColor
            // The goalie's drop value ramps from 0.12 to 0.90 while the puck flies toward the
            // crossbar, then holds.
            val dropT = if (progress < 0.22f) 0.12f else if (progress < 0.38f) 0.12f + ((progress - 0.22f) / 0.16f * 0.78f) else 0.90f
            // The glove rises 26 px between the crossbar ping and just after the glass hit.
            val glvUp = if (progress < 0.38f) 0f else if (progress < 0.52f) ((progress - 0.38f)/0.14f) * 26f else 26f
            drawProGoalie(this, netX - 34f, cy, gCol, dropT, glvUp, 0.95f)

            // Speed display on a stand
            val radX = rLeft + rW * 0.93f
            val radY = cy + 14f

            // Display housing and frame, red once the glass is hit
            drawRoundRect(Color(0xFF09101D), Offset(radX - 26f, radY - 58f), Size(52f, 28f), CornerRadius(6f, 6f))
            val hitColor = if (isHit) Color(0xFFEF4444) else Color(0xFF38BDF8)
            drawRoundRect(hitColor, Offset(radX - 26f, radY - 58f), Size(52f, 28f), CornerRadius(6f, 6f), style = Stroke(2.5f))
            for (d in 0 until 3) {
                drawRoundRect(
                    if (isHit) Color(0xFFFFEA00) else Color(0xFF3FB950),
                    Offset(radX - 20f + d * 14f, radY - 51f),
                    Size(10f, 14f),
                    CornerRadius(2f, 2f)
                )
            }

            // Stand legs
            drawLine(Color(0xFF475569), Offset(radX, radY), Offset(radX - 16f, radY + 52f), strokeWidth = 5f, cap = StrokeCap.Round)
            drawLine(Color(0xFF475569), Offset(radX, radY), Offset(radX + 16f, radY + 52f), strokeWidth = 5f, cap = StrokeCap.Round)

            // 4. Lower housing with a pulsing light
            drawRoundRect(Color(0xFF0F172A), Offset(radX - 22f, radY - 18f), Size(44f, 26f), CornerRadius(6f, 6f))
            // pulse multiplies the alpha, so values from 0 to 1 keep it within full opacity.
            drawCircle(Color(0xFFEF4444).copy(alpha = pulse * 0.85f), radius = 7f, center = Offset(radX - 22f, radY - 5f))
            // Signal waves
            for (mw in 1..2) {
                // progress * 26 % 12 grows from 0 to 12 and wraps, so the waves expand and reset
                // about twice over the whole animation. At progress 0.5 the first wave's radius is
                // 32 + 1 = 33.
                val mwR = 18f + mw * 14f + (progress * 26f % 12f)
                // Angles 135 to 225 cover the left side of the circle, so the waves face the
                // shooter.
                drawArc(Color(0xFFEF4444).copy(alpha = 0.32f), startAngle = 135f, sweepAngle = 90f, useCenter = false, topLeft = Offset(radX - 22f - mwR, radY - 5f - mwR), size = Size(mwR * 2f, mwR * 2f), style = Stroke(2.5f))
            }

            // Shooter shadow
            drawOval(Color.Black.copy(alpha = 0.28f), Offset(sx - 40f, cy + 40f), Size(80f, 22f))

            // Left leg
            drawLine(Color(0xFF1E293B), Offset(sx - 10f, cy + 18f), Offset(sx - 24f, cy + 46f), strokeWidth = 12f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF1E293B), radius = 8f, center = Offset(sx - 17f, cy + 32f))
            drawLine(Color(0xFF334155), Offset(sx - 19f, cy + 34f), Offset(sx - 23f, cy + 44f), strokeWidth = 6f, cap = StrokeCap.Round)
            drawRoundRect(Color.DarkGray, Offset(sx - 30f, cy + 42f), Size(18f, 10f), CornerRadius(3f, 3f)) // Boot
            drawLine(Color(0xFFE2E8F0), Offset(sx - 34f, cy + 50f), Offset(sx - 12f, cy + 50f), strokeWidth = 4.5f) // Skate Blade

            // Right Leg
            drawLine(Color(0xFF1E293B), Offset(sx + 10f, cy + 18f), Offset(sx + 24f, cy + 46f), strokeWidth = 12f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF1E293B), radius = 8f, center = Offset(sx + 17f, cy + 32f))
            drawLine(Color(0xFF334155), Offset(sx + 19f, cy + 34f), Offset(sx + 23f, cy + 44f), strokeWidth = 6f, cap = StrokeCap.Round)
            drawRoundRect(Color.DarkGray, Offset(sx + 12f, cy + 42f), Size(18f, 10f), CornerRadius(3f, 3f)) // Boot
            drawLine(Color(0xFFE2E8F0), Offset(sx + 12f, cy + 50f), Offset(sx + 34f, cy + 50f), strokeWidth = 4.5f) // Skate Blade

            // Torso
            drawRoundRect(sCol, Offset(sx - 26f, cy - 36f), Size(52f, 64f), CornerRadius(14f, 14f))
            drawRoundRect(Color.White.copy(alpha = 0.9f), Offset(sx - 26f, cy + 4f), Size(52f, 10f), CornerRadius(4f, 4f)) // Jersey Stripe
            drawRoundRect(Color(0xFFF3C6A5), Offset(sx - 7f, cy - 42f), Size(14f, 12f), CornerRadius(4f, 4f)) // Neck

            // Head & Face
            drawCircle(Color(0xFFF3C6A5), radius = 20f, center = Offset(sx, cy - 58f))
            drawPlayerFace(this, sx, cy - 56f, 20f, 1.0f, true)
            // Helmet
            drawArc(sCol, startAngle = 175f, sweepAngle = 190f, useCenter = true, topLeft = Offset(sx - 22f, cy - 82f), size = Size(44f, 24f))
            // Visor
            drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.32f), Offset(sx + 2f, cy - 66f), Size(18f, 10f), CornerRadius(4f, 4f))

            // Stick angle: backswing, downswing, follow-through
            val stickAng = if (progress < 0.20f) {
                // Backswing phase
                val backT = ((progress / 0.20f).coerceIn(0f, 1f))
                // The backswing takes 0.20 of progress, while the downswing covers the same 163
                // degrees in 0.04, five times faster.
                32f + backT * 163f // 32 up to 195 deg
            } else if (progress < 0.24f) {
                // Downswing
                val downT = ((progress - 0.20f) / 0.04f).coerceIn(0f, 1f)
                195f - downT * 163f // 195 back down to 32
            } else {
                // Follow-through
                val folT = ((progress - 0.24f) / 0.14f).coerceIn(0f, 1f)
                // The follow-through ends at progress 0.38, when the puck reaches the crossbar.
                32f - folT * 50f // rests at -18
            }
            val angRad = stickAng * Math.PI.toFloat() / 180f
            val handX = sx + 8f; val handY = cy - 6f
            val heelX = handX + cos(angRad) * 68f
            val heelY = handY + sin(angRad) * 68f

            // Shaft bends more around the release
            val flexBend = if (progress in 0.20f..0.28f) 22f else 4f
            // (sin, -cos) is perpendicular to the shaft direction, so the control point pushes the
            // midpoint sideways by flexBend and bows the shaft.
            val flexX = (handX + heelX) * 0.5f + sin(angRad) * flexBend
            val flexY = (handY + heelY) * 0.5f - cos(angRad) * flexBend

            val shaftPath = Path().apply {
                moveTo(handX, handY)
                quadraticTo(flexX, flexY, heelX, heelY)
            }

            // Blade angled 55 degrees off the shaft
            val bladeRad = (stickAng - 55f) * Math.PI.toFloat() / 180f
            val toeX = heelX + cos(bladeRad) * 36f
            val toeY = heelY + sin(bladeRad) * 36f

            // Stick
            drawPath(shaftPath, Color(0xFFFBBF24), style = Stroke(10f, cap = StrokeCap.Round)) // Shaft base
            // The blade tape is drawn over this wider white line, leaving a 3 px white edge on
            // each side. Reversing the two calls would hide the tape.
            drawLine(Color.White, Offset(heelX, heelY), Offset(toeX, toeY), strokeWidth = 16f, cap = StrokeCap.Round) // Blade outline
            drawLine(sCol, Offset(heelX, heelY), Offset(toeX, toeY), strokeWidth = 10f, cap = StrokeCap.Round) // Blade tape

            // Gloves
            drawOval(Color(0xFF1E293B), Offset(handX - 12f, handY - 14f), Size(24f, 28f)) // Lower hand
            drawLine(Color(0xFF334155), Offset(handX - 12f, handY), Offset(handX + 12f, handY), strokeWidth = 3f)
            drawOval(Color(0xFF1E293B), Offset(flexX - 11f, flexY - 13f), Size(22f, 26f)) // Hand on the shaft
            drawLine(Color(0xFF334155), Offset(flexX - 11f, flexY), Offset(flexX + 11f, flexY), strokeWidth = 3f)

            // Ice spray at release
            if (progress in 0.22f..0.45f) {
                // The spray fades out as it spreads. Directions run from -75 to +9 degrees, up and
                // to the right, from a point next to the puck's start.
                val spT = ((progress - 0.22f) / 0.23f).coerceIn(0f, 1f)
                for (sn in 0 until 8) {
                    val snAng = (sn * 12f - 75f) * Math.PI.toFloat() / 180f
                    // Three distance tiers (48, 66 and 84) keep the droplets from moving as one
                    // ring.
                    val snD = 12f + spT * (48f + (sn % 3) * 18f)
                    drawCircle(Color.White.copy(alpha = (1f - spT) * 0.85f), radius = 5f + (sn % 2) * 3f, center = Offset(sx + 64f + cos(snAng)*snD, cy + 28f + sin(snAng)*snD))
                }
            }

            // 5. Glass post and board
            drawRoundRect(Color(0xFFF8FAFC), Offset(glassX - 14f, gBot - 44f), Size(28f, 52f), CornerRadius(6f, 6f))
            drawRoundRect(Color(0xFFFACC15), Offset(glassX - 14f, gBot - 8f), Size(28f, 16f), CornerRadius(4f, 4f))

            // Glass intact until the hit
            if (!isHit) {
                // The pane stops at gBot - 42, 2 px inside the post that starts at gBot - 44, so
                // no gap shows.
                drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.42f), Offset(glassX - 10f, gTop), Size(20f, gBot - gTop - 42f), CornerRadius(8f, 8f))
                drawRoundRect(Color.White.copy(alpha = 0.72f), Offset(glassX - 10f, gTop), Size(20f, gBot - gTop - 42f), CornerRadius(8f, 8f), style = Stroke(3f))
                // Target rings
                drawCircle(Color(0xFFEF4444).copy(alpha = pulse * 0.85f), radius = 20f, center = Offset(glassX, impactGlassY), style = Stroke(3.5f))
                drawCircle(Color(0xFFFFEA00).copy(alpha = pulse * 0.75f), radius = 8f, center = Offset(glassX, impactGlassY))
            } else {
                // Shattered glass
                val shT = ((progress - 0.50f) / 0.50f).coerceIn(0f, 1f)
                // Remaining glass at top and bottom
                drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.38f), Offset(glassX - 10f, gTop), Size(20f, 36f), CornerRadius(6f, 6f))
                drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.38f), Offset(glassX - 10f, gBot - 76f), Size(20f, 34f), CornerRadius(6f, 6f))
                // Radial cracks
                for (c in 0 until 6) {
                    // Six cracks sit 60 degrees apart, starting at 15 degrees, with lengths of 22,
                    // 36 and 50 repeating.
                    val cAng = (15f + c * 60f) * Math.PI.toFloat() / 180f
                    val cLen = 22f + (c % 3) * 14f
                    drawLine(Color.White.copy(alpha = 0.88f), Offset(glassX, impactGlassY), Offset(glassX + cos(cAng)*cLen, impactGlassY + sin(cAng)*cLen), strokeWidth = 2.5f)
                }
                // Shards flying out and falling
                for (g in 0 until 30) {
                    // Thirty shards fan from -135 to 111.5 degrees in 8.5 degree steps, with six
                    // speeds from 24 to 154. At shT = 1 the fastest travels 16 + 154 * 4.2 ≈ 663
                    // px, and gravity adds up to 95 px of drop.
                    val ang = (-135f + g * 8.5f) * Math.PI.toFloat() / 180f
                    val speed = 24f + (g % 6) * 26f
                    val d = (16f + shT * (speed * 4.2f))
                    val shardX = glassX + cos(ang)*d
                    val shardY = impactGlassY + sin(ang)*d + shT*shT*95f // gravity
                    val rot = shT * 9f + g * 1.3f
                    val sSize = 10f + (g % 4) * 4f
                    // rot is in radians, and the three corners sit about 120 degrees apart (2.1
                    // rad), with shrinking radii that give an uneven triangle.
                    val shardPath = Path().apply {
                        moveTo(shardX + cos(rot)*sSize, shardY + sin(rot)*sSize)
                        lineTo(shardX + cos(rot + 2.1f)*(sSize * 0.85f), shardY + sin(rot + 2.1f)*(sSize * 0.85f))
                        lineTo(shardX + cos(rot + 4.2f)*(sSize * 0.7f), shardY + sin(rot + 4.2f)*(sSize * 0.7f))
                        close()
                    }
                    drawPath(shardPath, Color(0xFFBAE6FD).copy(alpha = (1f - shT * 0.5f) * 0.88f))
                    drawPath(shardPath, Color.White.copy(alpha = (1f - shT * 0.5f) * 0.95f), style = Stroke(1.8f))
                }
                // Expanding shock ring
                drawCircle(Color(0xFFFFEA00).copy(alpha = (1f - shT).coerceIn(0f, 1f) * pulse), radius = 28f + shT * 180f, center = Offset(glassX, impactGlassY), style = Stroke(7f))
            }

            // 6. Ping off the crossbar
            if (progress in 0.38f..0.52f) {
                // The ping window runs to 0.52, so the flash is still fading for a short time
                // after the glass breaks at 0.5.
                val pingT = ((progress - 0.38f) / 0.14f).coerceIn(0f, 1f)
                val pingAlpha = 1f - pingT
                drawCircle(Color.White.copy(alpha = pingAlpha * 0.9f), radius = 8f + 32f * pingT, center = Offset(deflectX, deflectY), style = Stroke(4f))
                drawCircle(Color(0xFFFFEA00).copy(alpha = pingAlpha * 0.85f), radius = 4f + 18f * pingT, center = Offset(deflectX, deflectY))
                for (s in 0 until 8) {
                    // The whole spark star turns 30 degrees as it grows.
                    val sAng = (30f * pingT + s * 45f) * Math.PI.toFloat() / 180f
                    val sLen = 8f + 36f * pingT
                    drawLine(Color(0xFFFFEA00).copy(alpha = pingAlpha * 0.9f), Offset(deflectX, deflectY), Offset(deflectX + cos(sAng) * sLen, deflectY + sin(sAng) * sLen), strokeWidth = 3f, cap = StrokeCap.Round)
                }
            }

            // 7. Puck path: shot, crossbar, glass, then drop and bounce on the ice
            val puckTriple = if (progress < 0.22f) Triple(pStartX, pStartY, 0f)
            else if (progress < 0.38f) {
                // Each branch returns (x, y, rotation in degrees). The legs join end to end: the
                // position meets at the crossbar at 0.38 and at the glass at 0.5, and the rotation
                // runs 0, 180, 540 without a jump.
                val t1 = ((progress - 0.22f) / 0.16f).coerceIn(0f, 1f)
                val x = pStartX + (deflectX - pStartX) * t1
                val y = pStartY + (deflectY - pStartY) * t1
                Triple(x, y, t1 * 180f)
            } else if (progress < 0.50f) {
                val t2 = ((progress - 0.38f) / 0.12f).coerceIn(0f, 1f)
                val x = deflectX + (impactGlassX - deflectX) * t2
                val y = deflectY + (impactGlassY - deflectY) * t2
                val ang = 180f + t2 * 360f
                Triple(x, y, ang)
            } else {
                val t3 = ((progress - 0.50f) / 0.50f).coerceIn(0f, 1f)
                // Rebound back from the glass while falling to the ice
                val t3Ease = sin(t3 * PI.toFloat() / 2f)
                val rx = impactGlassX - t3Ease * 110f
                val dropDist = iceY - impactGlassY
                // The quadratic fall speeds up and lands exactly on iceY at t3 = 1.
                val rawFall = impactGlassY + (t3 * t3) * dropDist
                // Small bounce near the end
                val bounce = if (t3 > 0.65f) {
                    // The bounce starts at progress 0.825. At bT = 0.5 it lifts the puck sin(π/2)
                    // * 24 * 0.5 = 12 px, and it dies to 0 at the end.
                    val bT = ((t3 - 0.65f) / 0.35f).coerceIn(0f, 1f)
                    val bSinu = sin(bT * PI.toFloat()) * 24f * (1f - bT)
                    bSinu
                } else 0f
                // The clamp keeps the puck from ever drawing below the ice line.
                val ry = (rawFall - bounce).coerceAtMost(iceY)
                val ang = 540f + t3 * 1080f
                Triple(rx, ry, ang)
            }
            val px = puckTriple.first; val py = puckTriple.second; val puckRot = puckTriple.third

            // Motion streaks
            if (progress in 0.22f..0.38f) {
                val brush = Brush.linearGradient(listOf(Color.Transparent, sCol, Color(0xFFFFEA00), Color.White), start = Offset(pStartX, pStartY), end = Offset(px, py))
                drawLine(brush, Offset(pStartX, pStartY), Offset(px, py), strokeWidth = 18f, cap = StrokeCap.Round)
            } else if (progress in 0.38f..0.56f) {
                // Deflection phase streaks
                val brush = Brush.linearGradient(listOf(Color.Transparent, sCol.copy(alpha = 0.35f), Color(0xFFFFEA00).copy(alpha = 0.45f)), start = Offset(pStartX, pStartY), end = Offset(deflectX, deflectY))
                drawLine(brush, Offset(pStartX, pStartY), Offset(deflectX, deflectY), strokeWidth = 10f, cap = StrokeCap.Round)
                // This window lasts until 0.56, past the glass hit. From 0.5 on, the streak ends
                // at the impact point instead of following the falling puck.
                val tEnd = if (progress < 0.50f) Offset(px, py) else Offset(impactGlassX, impactGlassY)
                val brush1 = Brush.linearGradient(listOf(Color(0xFFFFEA00), Color(0xFFEF4444), Color.White), start = Offset(deflectX, deflectY), end = tEnd)
                drawLine(brush1, Offset(deflectX, deflectY), tEnd, strokeWidth = 16f, cap = StrokeCap.Round)
            }

            // Spinning puck with glow
            rotate(puckRot, Offset(px, py)) {
                // The glow is bright only while the puck is in fast flight (0.22 to 0.52). It is
                // drawn after everything else so the puck stays on top of the glass, goalie and
                // streaks.
                drawCircle(Color(0xFFFFEA00).copy(alpha = if (progress in 0.22f..0.52f) 0.65f else 0.15f), radius = 22f, center = Offset(px, py))
                draw3DPuck(this, px, py, 16f)
            }
        }
    }
}
