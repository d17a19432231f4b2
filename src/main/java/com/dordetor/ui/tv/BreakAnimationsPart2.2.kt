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
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The lane order alternates, so with 3 lanes the last lane runs left to right.
 */
private const val LANE_COUNT = 3

/**
 * progress 0..1 drives the lanes and the machine; pulse sets the beacon halo's alpha.
 */
@Composable
fun IceCleanCanvas(progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // At progress 1 this gives 3 exactly. Values outside 0..1 are pinned here, but the bob, wave
    // and wheel motion below still read the raw progress.
    val connected = (progress * LANE_COUNT).coerceIn(0f, LANE_COUNT.toFloat())
    // Clamping to LANE_COUNT - 1 keeps progress 1.0 on the last lane at laneProgress 1 instead of
    // opening a fourth lane at 0. For example, progress 0.5 gives connected 1.5, lane 1 and
    // laneProgress 0.5.
    val currentLane = connected.toInt().coerceIn(0, LANE_COUNT - 1)
    // The clamp keeps float rounding from pushing this outside 0..1.
    val laneProgress = (connected - currentLane).coerceIn(0f, 1f)
    // Even lanes are driven left to right, odd lanes right to left.
    val serpentineUp = currentLane % 2 == 0

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BreakStageHeader(
            "🚜 ICE CLEANING!!!",
            Color(0xFF38BDF8),
            null
        )

        // weight(1f) gives the canvas all the height left under the header.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            val cw = size.width
            val ch = size.height
            // The rink is inset 5% on each side, leaving 90% of each dimension.
            val padX = cw * 0.05f
            val padY = ch * 0.05f
            val rinkW = cw * 0.9f
            val rinkH = ch * 0.9f
            val rinkTop = padY
            val rinkBottom = padY + rinkH
            val rinkRight = padX + rinkW
            // Each lane is one third of the rink height.
            val laneH = rinkH / LANE_COUNT

            // Still-to-be-cleaned ice base.
            drawRealIce(
                padX,
                padY,
                rinkW,
                rinkH,
                Color(0xFF38BDF8)
            )

            // Faint scratch marks on the ice.
            for (i in 0 until 32) {
                // Multiplying by 73 and 41 modulo 100 spreads the 32 scratches without randomness,
                // so they stay put between frames. For example, i = 1 sits 73% across. The 40-px
                // inset keeps each 44-px stroke inside the rink.
                val sx = padX + 40f + ((i * 73) % 100) / 100f * (rinkW - 80f)
                // The 20-px inset keeps each stroke inside the rink vertically.
                val sy = padY + 20f + ((i * 41) % 100) / 100f * (rinkH - 40f)
                drawLine(
                    color = Color.White.copy(alpha = 0.20f),
                    start = Offset(sx - 22f, sy - 6f),
                    end = Offset(sx + 22f, sy + 6f),
                    strokeWidth = 2.5f,
                    cap = StrokeCap.Round
                )
            }

            // Fresh-ice brush used for swept passes.
            val freshIce = Brush.linearGradient(
                colors = listOf(
                    Color(0xFF0284C7).copy(alpha = 0.62f),
                    Color(0xFF38BDF8).copy(alpha = 0.78f),
                    Color(0xFFBAE6FD).copy(alpha = 0.62f)
                ),
                start = Offset(padX, padY),
                end = Offset(rinkRight, rinkBottom)
            )

            // Paint already-swept lanes fully, plus the partially swept current lane.
            for (lane in 0..currentLane) {
                val laneTop = rinkTop + lane * laneH
                val laneLeft: Float
                val laneWidth: Float
                // Lanes before the current one are finished and always cover the full rink width.
                if (lane < currentLane) {
                    laneLeft = padX
                    laneWidth = rinkW
                } else {
                    // sweep stays negative for the first 88% of a lane and reaches 1 at its end.
                    // Once clamped by snap, the cleared area follows the machine and then jumps to
                    // the full lane over the last 12%. For example, laneProgress 0.94 gives sweep
                    // 0.5.
                    val sweep = (laneProgress - 0.88f) / 0.12f
                    val snap = sweep.coerceIn(0f, 1f)
                    if (serpentineUp) {
                        // This equals zamCenterX minus 88, which puts it just ahead of the rear
                        // squeegee. The 90 and 180 must stay in step with zamW and the zamCenterX
                        // formula, or the cleared edge will drift away from the drawn machine.
                        val zamX = (padX + 90f + (rinkW - 180f) * laneProgress - 88f)
                            .coerceAtLeast(padX)
                        val clearedEdge = (rinkRight - zamX) * snap + zamX
                        laneLeft = padX
                        laneWidth = (clearedEdge - padX).coerceAtLeast(0f)
                    } else {
                        // This lane is drawn mirrored, so the rear is on the right at zamCenterX +
                        // 88. This math runs outside the mirror transform, so it has to flip the
                        // offset by hand.
                        val zamX = (rinkRight - 90f - (rinkW - 180f) * laneProgress)
                        val rearX = (88f + zamX).coerceAtMost(rinkRight)
                        val clearedEdge = rearX - (rearX - padX) * snap
                        laneLeft = clearedEdge
                        laneWidth = (rinkRight - laneLeft).coerceAtLeast(0f)
                    }
                }
                // At the start of a lane the cleared width is 0. Slivers of 2 px or less are
                // skipped.
                if (laneWidth > 2f) {
                    drawRoundRect(
                        brush = freshIce,
                        topLeft = Offset(laneLeft, laneTop),
                        size = Size(laneWidth, laneH + 2f),
                        cornerRadius = CornerRadius(18f, 18f)
                    )
                    val shimmerCount = 7
                    for (s in 1..shimmerCount) {
                        val shimmerX = padX + rinkW * (s / (shimmerCount + 1f))
                        // Shimmer positions are fixed on the rink. A mark appears only when its
                        // whole 48-px stroke fits inside the cleared area, so marks pop in whole
                        // and are never cut off at the moving edge.
                        if (shimmerX - 24f >= laneLeft &&
                            shimmerX + 24f <= laneLeft + laneWidth
                        ) {
                            drawLine(
                                color = Color.White.copy(alpha = 0.34f),
                                start = Offset(shimmerX - 24f, laneTop + laneH * 0.32f),
                                end = Offset(shimmerX + 24f, laneTop + laneH * 0.32f),
                                strokeWidth = 4f,
                                cap = StrokeCap.Round
                            )
                            drawLine(
                                color = Color.White.copy(alpha = 0.20f),
                                start = Offset(shimmerX - 16f, laneTop + laneH * 0.68f),
                                end = Offset(shimmerX + 16f, laneTop + laneH * 0.68f),
                                strokeWidth = 3f,
                                cap = StrokeCap.Round
                            )
                        }
                    }
                }
            }

            // Rink markings.
            val midX = padX + rinkW * 0.50f
            val midY = padY + rinkH * 0.50f
            // The blue lines sit at 32% and 68% of the rink width, symmetric about the red centre
            // line.
            val blueL = padX + rinkW * 0.32f
            val blueR = padX + rinkW * 0.68f
            drawLine(
                color = Color(0xFF3B82F6).copy(alpha = 0.58f),
                start = Offset(blueL, rinkTop + 8f),
                end = Offset(blueL, rinkBottom - 8f),
                strokeWidth = 8f
            )
            drawLine(
                color = Color(0xFF3B82F6).copy(alpha = 0.58f),
                start = Offset(blueR, rinkTop + 8f),
                end = Offset(blueR, rinkBottom - 8f),
                strokeWidth = 8f
            )
            drawLine(
                color = Color(0xFFEF4444).copy(alpha = 0.68f),
                start = Offset(midX, rinkTop + 8f),
                end = Offset(midX, rinkBottom - 8f),
                strokeWidth = 10f
            )
            drawCircle(
                color = Color(0xFF38BDF8).copy(alpha = 0.55f),
                radius = rinkH * 0.18f,
                center = Offset(midX, midY),
                style = Stroke(width = 5f)
            )
            drawCircle(
                color = Color(0xFF38BDF8).copy(alpha = 0.75f),
                radius = 9f,
                center = Offset(midX, midY)
            )

            // === Zamboni built from vector primitives ===
            val zamW = 180f
            // The centre runs from padX + 90 to rinkRight - 90, so the 180-wide body starts and
            // ends inside the rink. Odd lanes run the same path in reverse.
            val zamCenterX = if (serpentineUp)
                padX + 90f + (rinkW - zamW) * laneProgress
            else
                rinkRight - 90f - (rinkW - zamW) * laneProgress
            // 0.56 places the machine a little below the middle of its lane.
            val zamCenterY = rinkTop + laneH * (currentLane + 0.56f)
            val pivot = Offset(zamCenterX, zamCenterY)

            // Driver bob on a smooth sine.
            val bob = sin(PI.toFloat() * progress * 24f) * 2.0f

            // Odd lanes are mirrored about the machine's centre, so everything inside is drawn
            // facing right. Negative x offsets then always land behind the direction of travel.
            withTransform({
                if (!serpentineUp) {
                    scale(scaleX = -1f, scaleY = 1f, pivot = pivot)
                }
            }) {
                // Spray of fresh water behind the machine.
                val sprayLen = ((rinkW - zamW) * laneProgress).coerceIn(0f, 96f)
                if (sprayLen > 4f) {
                    val sprayLeft = zamCenterX - 92f - sprayLen
                    val sprayRight = zamCenterX - 92f
                    drawRoundRect(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color(0xFF38BDF8).copy(alpha = 0.58f),
                                Color(0xFFE0F2FE).copy(alpha = 0.90f)
                            ),
                            startX = sprayLeft,
                            endX = sprayRight
                        ),
                        topLeft = Offset(sprayLeft, zamCenterY - 36f),
                        size = Size(sprayLen, 72f),
                        cornerRadius = CornerRadius(12f, 12f)
                    )
                    // Droplets scattered along the wet strip.
                    for (d in 0..2) {
                        val dx = zamCenterX - 110f - d * 22f
                        // dx falls as d rises, so once one droplet is left of the strip the later
                        // ones are too. The first droplet needs a sprayLen of at least 18.
                        if (dx < sprayLeft) break
                        // The modulo keeps each droplet cycling inside a 34-px band, and d * 15
                        // puts the droplets out of phase. For example, progress 0.5 and d 0 give
                        // 80 % 34 = 12, so dy = zamCenterY - 24.
                        val dy = zamCenterY - 12f - ((progress * 160f + d * 15f) % 34f)
                        drawCircle(
                            color = Color.White.copy(alpha = 0.30f),
                            radius = 10f + d * 3f,
                            center = Offset(dx, dy)
                        )
                    }
                }

                // Rear squeegee / blades touching the ice.
                drawRoundRect(
                    color = Color(0xFFFACC15),
                    topLeft = Offset(zamCenterX - 104f, zamCenterY - 28f),
                    size = Size(14f, 56f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                // Snow tank behind the driver.
                drawRoundRect(
                    color = Color(0xFF94A3B8),
                    topLeft = Offset(zamCenterX - 92f, zamCenterY - 32f),
                    size = Size(18f, 64f),
                    cornerRadius = CornerRadius(5f, 5f)
                )
                drawLine(
                    color = Color(0xFFE2E8F0),
                    start = Offset(zamCenterX - 90f, zamCenterY - 18f),
                    end = Offset(zamCenterX - 74f, zamCenterY - 6f),
                    strokeWidth = 4f
                )
                drawLine(
                    color = Color(0xFFE2E8F0),
                    start = Offset(zamCenterX - 90f, zamCenterY + 18f),
                    end = Offset(zamCenterX - 74f, zamCenterY + 6f),
                    strokeWidth = 4f
                )
                drawLine(
                    color = Color(0xFF64748B),
                    start = Offset(zamCenterX + 18f, zamCenterY + 26f),
                    end = Offset(zamCenterX + 26f, zamCenterY + 42f),
                    strokeWidth = 4f
                )
                drawCircle(
                    color = Color(0xFF38BDF8),
                    radius = 9f,
                    center = Offset(zamCenterX + 26f, zamCenterY + 42f)
                )

                // Light cone ahead of the machine.
                val body = Path().apply {
                    moveTo(zamCenterX + 90f, zamCenterY - 18f)
                    lineTo(zamCenterX + 225f, zamCenterY - 56f)
                    lineTo(zamCenterX + 225f, zamCenterY + 56f)
                    lineTo(zamCenterX + 90f, zamCenterY + 18f)
                    close()
                }
                drawPath(
                    path = body,
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFFFEF08A).copy(alpha = 0.48f),
                            Color.Transparent
                        ),
                        startX = zamCenterX + 90f,
                        endX = zamCenterX + 225f
                    )
                )
                // Chassis and body.
                drawRoundRect(
                    color = Color(0xFF1E293B),
                    topLeft = Offset(zamCenterX - 80f, zamCenterY - 4f),
                    size = Size(172f, 36f),
                    cornerRadius = CornerRadius(10f, 10f)
                )
                drawRoundRect(
                    color = Color(0xFFF8FAFC),
                    topLeft = Offset(zamCenterX - 30f, zamCenterY - 42f),
                    size = Size(124f, 50f),
                    cornerRadius = CornerRadius(14f, 14f)
                )
                // Side stripe.
                drawRoundRect(
                    color = Color(0xFF0284C7),
                    topLeft = Offset(zamCenterX - 28f, zamCenterY - 22f),
                    size = Size(120f, 16f),
                    cornerRadius = CornerRadius(6f, 6f)
                )
                drawRoundRect(
                    color = Color(0xFF334155),
                    topLeft = Offset(zamCenterX - 22f, zamCenterY - 38f),
                    size = Size(16f, 32f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                // Animated water streaks.
                for (w in 0..2) {
                    val wy = zamCenterY - 34f + w * 10f +
                        (progress * 120f) % 8f
                    drawLine(
                        color = Color(0xFFBAE6FD),
                        start = Offset(zamCenterX - 20f, wy),
                        end = Offset(zamCenterX - 8f, wy - 4f),
                        strokeWidth = 2.5f
                    )
                }
                // Headlights.
                drawRoundRect(
                    color = Color(0xFFFEF08A),
                    topLeft = Offset(zamCenterX + 88f, zamCenterY - 32f),
                    size = Size(8f, 12f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                drawRoundRect(
                    color = Color(0xFFFEF08A),
                    topLeft = Offset(zamCenterX + 88f, zamCenterY - 12f),
                    size = Size(8f, 12f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                // Steering column and wheel.
                drawLine(
                    color = Color(0xFF64748B),
                    start = Offset(zamCenterX - 36f, zamCenterY - 38f),
                    end = Offset(zamCenterX - 48f, zamCenterY - 54f),
                    strokeWidth = 6f,
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = Color(0xFF0F172A),
                    start = Offset(zamCenterX - 56f, zamCenterY - 50f),
                    end = Offset(zamCenterX - 40f, zamCenterY - 58f),
                    strokeWidth = 6f,
                    cap = StrokeCap.Round
                )
                // driverY carries the bob, while the seat back below uses zamCenterY and stays
                // still.
                val driverX = zamCenterX - 62f
                val driverY = zamCenterY - 60f + bob
                // Seat back.
                drawRoundRect(
                    color = Color(0xFF334155),
                    topLeft = Offset(driverX - 14f, zamCenterY - 52f),
                    size = Size(12f, 30f),
                    cornerRadius = CornerRadius(4f, 4f)
                )

                withTransform({
                    // The whole driver leans 4° about the bottom of the torso. The seat back is
                    // drawn outside this transform, so it does not lean.
                    rotate(degrees = 4f, pivot = Offset(driverX + 6f, driverY + 28f))
                }) {
                    // Neck.
                    drawRoundRect(
                        color = Color(0xFFD4A076),
                        topLeft = Offset(driverX + 2f, driverY - 5f),
                        size = Size(8f, 8f),
                        cornerRadius = CornerRadius(2f, 2f)
                    )
                    // Torso.
                    drawRoundRect(
                        color = Color(0xFF0369A1),
                        topLeft = Offset(driverX - 6f, driverY),
                        size = Size(24f, 28f),
                        cornerRadius = CornerRadius(8f, 8f)
                    )
                    // Collar.
                    drawArc(
                        color = Color(0xFFE2E8F0),
                        startAngle = 0f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = Offset(driverX, driverY - 2f),
                        size = Size(12f, 8f),
                        style = Stroke(width = 2f)
                    )
                    // Vest stripes.
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX + 2f, driverY + 2f),
                        end = Offset(driverX + 10f, driverY + 12f),
                        strokeWidth = 2f
                    )
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX + 18f, driverY + 2f),
                        end = Offset(driverX + 10f, driverY + 12f),
                        strokeWidth = 2f
                    )
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX - 4f, driverY + 14f),
                        end = Offset(driverX + 16f, driverY + 14f),
                        strokeWidth = 2f
                    )
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX - 4f, driverY + 18f),
                        end = Offset(driverX + 16f, driverY + 18f),
                        strokeWidth = 2f
                    )
                    // Arm reaching for the steering wheel.
                    val shoulder = Offset(driverX + 12f, driverY + 6f)
                    val elbow = Offset(driverX + 20f, driverY + 16f)
                    // The hand is tied to zamCenterY rather than driverY, so it stays on the wheel
                    // while the body bobs, and the forearm stretches to meet it.
                    val hand = Offset(zamCenterX - 46f, zamCenterY - 53f)
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = shoulder,
                        end = elbow,
                        strokeWidth = 8f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = elbow,
                        end = hand,
                        strokeWidth = 6f,
                        cap = StrokeCap.Round
                    )
                    drawOval(
                        color = Color(0xFFE6BA95),
                        topLeft = Offset(hand.x - 4f, hand.y - 3f),
                        size = Size(8f, 6f)
                    )
                    // Waving arm.
                    val wipeA = sin(progress * PI * 20.0) * 28.0
                    // With y pointing down, -90° points straight up. -115° tilts the arm up and
                    // back, so it sweeps between -143° and -87°.
                    val wipeRad = Math.toRadians(-115.0 + wipeA)
                    val wipeBase = Offset(driverX + 2f, driverY + 6f)
                    val wipeTip = Offset(
                        wipeBase.x + cos(wipeRad).toFloat() * 12f,
                        wipeBase.y + sin(wipeRad).toFloat() * 12f
                    )
                    // The forearm is bent 0.3 rad from the upper arm.
                    val wipeEnd = Offset(
                        wipeTip.x + cos(wipeRad + 0.3).toFloat() * 12f,
                        wipeTip.y + sin(wipeRad + 0.3).toFloat() * 12f
                    )
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = wipeBase,
                        end = wipeTip,
                        strokeWidth = 7f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = wipeTip,
                        end = wipeEnd,
                        strokeWidth = 5f,
                        cap = StrokeCap.Round
                    )
                    drawOval(
                        color = Color(0xFFE6BA95),
                        topLeft = Offset(wipeEnd.x - 3f, wipeEnd.y - 4f),
                        size = Size(8f, 6f)
                    )
                    // Fingers.
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = wipeEnd,
                        end = wipeEnd + Offset(
                            (cos(wipeRad - 0.5).toFloat()) * 5f,
                            (sin(wipeRad - 0.5).toFloat()) * 5f
                        ),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = wipeEnd,
                        end = wipeEnd + Offset(
                            (cos(wipeRad).toFloat()) * 5f,
                            (sin(wipeRad).toFloat()) * 5f
                        ),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = wipeEnd,
                        end = wipeEnd + Offset(
                            (cos(wipeRad + 0.5).toFloat()) * 5f,
                            (sin(wipeRad + 0.5).toFloat()) * 5f
                        ),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )

                    // Head.
                    val headCenter = Offset(driverX + 6f, driverY - 12f)
                    drawOval(
                        color = Color(0xFFE6BA95),
                        topLeft = Offset(headCenter.x - 9f, headCenter.y - 11f),
                        size = Size(20f, 22f)
                    )
                    // Head outline.
                    drawArc(
                        color = Color(0xFFD4A076),
                        startAngle = 90f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = Offset(headCenter.x - 9f, headCenter.y - 11f),
                        size = Size(20f, 22f),
                        style = Stroke(width = 2f)
                    )
                    // Ear.
                    drawOval(
                        color = Color(0xFFD4A076),
                        topLeft = Offset(headCenter.x - 10f, headCenter.y - 2f),
                        size = Size(4f, 6f)
                    )
                    // Hair.
                    drawArc(
                        color = Color(0xFF452B17),
                        startAngle = 130f,
                        sweepAngle = 90f,
                        useCenter = true,
                        topLeft = Offset(headCenter.x - 10f, headCenter.y - 10f),
                        size = Size(22f, 22f)
                    )
                    // Nose.
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = Offset(headCenter.x + 8f, headCenter.y - 2f),
                        end = Offset(headCenter.x + 11f, headCenter.y + 2f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = Offset(headCenter.x + 11f, headCenter.y + 2f),
                        end = Offset(headCenter.x + 8f, headCenter.y + 3f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    // Eye.
                    drawLine(
                        color = Color(0xFF1E293B),
                        start = Offset(headCenter.x + 4f, headCenter.y - 3f),
                        end = Offset(headCenter.x + 6f, headCenter.y - 3f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    // Mouth.
                    drawLine(
                        color = Color(0xFFC88A6E),
                        start = Offset(headCenter.x + 7f, headCenter.y + 6f),
                        end = Offset(headCenter.x + 9f, headCenter.y + 6f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFC88A6E),
                        start = Offset(headCenter.x + 7f, headCenter.y + 8f),
                        end = Offset(headCenter.x + 8f, headCenter.y + 8f),
                        strokeWidth = 1.0f,
                        cap = StrokeCap.Round
                    )
                    // Red cap.
                    drawArc(
                        color = Color(0xFFEF4444),
                        startAngle = 180f,
                        sweepAngle = 180f,
                        useCenter = true,
                        topLeft = Offset(headCenter.x - 11f, headCenter.y - 15f),
                        size = Size(22f, 16f)
                    )
                    // Cap brim.
                    drawRoundRect(
                        color = Color(0xFFDC2626),
                        topLeft = Offset(headCenter.x + 2f, headCenter.y - 8f),
                        size = Size(14f, 3f),
                        cornerRadius = CornerRadius(1.5f, 1.5f)
                    )
                    // Cap button.
                    drawCircle(color = Color(0xFFDC2626), radius = 2.5f, center = Offset(headCenter.x, headCenter.y - 15f))
                }

                // Beacon light on a mast.
                val beacon = Offset(zamCenterX - 76f, zamCenterY - 58f)
                drawLine(
                    color = Color(0xFF94A3B8),
                    start = Offset(zamCenterX - 76f, zamCenterY - 4f),
                    end = beacon,
                    strokeWidth = 4f
                )
                // The halo's alpha follows pulse; at pulse 1 it is half opaque.
                drawCircle(
                    color = Color(0xFFF59E0B).copy(alpha = pulse * 0.5f),
                    radius = 24f,
                    center = beacon
                )
                drawCircle(
                    color = Color(0xFFFFB300),
                    radius = 8.5f,
                    center = beacon
                )
                // Spinning wheels beneath the body.
                val wheelPositions = listOf(
                    Offset(zamCenterX - 46f, zamCenterY + 30f),
                    Offset(zamCenterX + 54f, zamCenterY + 30f)
                )
                // 2160° is six full wheel turns over the whole animation.
                val wheelAngle = 2160f * progress
                wheelPositions.forEach { center ->
                    drawCircle(color = Color(0xFF0F172A), radius = 20f, center = center)
                    drawCircle(color = Color.White.copy(alpha = 0.85f), radius = 13f, center = center, style = Stroke(width = 2.5f))
                    drawCircle(color = Color(0xFF94A3B8), radius = 9.5f, center = center)
                    for (spoke in 0..3) {
                        // The spoke angle is in degrees, so it is converted for cos and sin.
                        val a = Math.toRadians((wheelAngle + spoke * 90f).toDouble())
                        drawLine(
                            color = Color(0xFF1E293B),
                            start = Offset(center.x - cos(a).toFloat() * 8.5f, center.y - sin(a).toFloat() * 8.5f),
                            end = Offset(center.x + cos(a).toFloat() * 8.5f, center.y + sin(a).toFloat() * 8.5f),
                            strokeWidth = 3f
                        )
                    }
                }
            }
        }
    }
}
