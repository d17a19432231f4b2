package com.dordetor.ui.tv

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

// Draws the referee figure: legs and boots, striped torso, arms with a pose-specific right arm,
// then the face and helmet.
fun DrawScope.drawRealisticReferee(
    position: Offset,
    scale: Float = 1.0f,
    pose: RefereePose = RefereePose.POINTING_BOX,
    facingDirection: Float = 1f
) {
    val sx = position.x
    val sy = position.y
    
    val centerPos = Offset(sx, sy)
    
    // Every size and offset is a multiple of u; with scale 1, u is 17 px. facingDirection reaches
    // only the face and helmet, so the body and the pointing arm always extend toward +x.
    val u = 17f * scale
    // Head centre sits 3.6u above position, 61.2 px at scale 1.
    val headPos = Offset(centerPos.x, centerPos.y - 3.6f * u)
    // Legs start 0.8u below torsoTop, which is 1.3u above position.
    val torsoTop = Offset(centerPos.x, centerPos.y - 2.1f * u)
    
    // 1. LEGS AND BOOTS
    val pantsColor = Color(0xFF0F172A)
    
    // Leg 1 (Left)
    drawLine(
        color = pantsColor,
        start = Offset(centerPos.x - 0.3f * u, torsoTop.y + 0.8f * u),
        end = Offset(centerPos.x - 0.6f * u, centerPos.y + 1.8f * u),
        strokeWidth = 0.95f * u,
        cap = StrokeCap.Round
    )
    // Boot left
    drawRoundRect(
        color = Color.Black,
        topLeft = Offset(centerPos.x - 0.6f * u - 0.4f * u, centerPos.y + 1.6f * u),
        size = Size(1.2f * u, 0.4f * u),
        cornerRadius = CornerRadius(2f, 2f)
    )
    // Boot left pixel rim
    drawLine(
        color = Color(0xFFE2E8F0),
        start = Offset(centerPos.x - 0.6f * u - 0.6f * u, centerPos.y + 2.05f * u),
        end = Offset(centerPos.x - 0.6f * u + 0.9f * u, centerPos.y + 2.05f * u),
        strokeWidth = 0.16f * u,
        cap = StrokeCap.Round
    )
    
    // Leg 2 (Right)
    drawLine(
        color = pantsColor,
        start = Offset(centerPos.x + 0.3f * u, torsoTop.y + 0.8f * u),
        end = Offset(centerPos.x + 0.6f * u, centerPos.y + 1.8f * u),
        strokeWidth = 0.95f * u,
        cap = StrokeCap.Round
    )
    // Boot right
    drawRoundRect(
        color = Color.Black,
        topLeft = Offset(centerPos.x + 0.6f * u - 0.4f * u, centerPos.y + 1.6f * u),
        size = Size(1.2f * u, 0.4f * u),
        cornerRadius = CornerRadius(2f, 2f)
    )
    // Boot right pixel rim
    drawLine(
        color = Color(0xFFE2E8F0),
        start = Offset(centerPos.x + 0.6f * u - 0.6f * u, centerPos.y + 2.05f * u),
        end = Offset(centerPos.x + 0.6f * u + 0.9f * u, centerPos.y + 2.05f * u),
        strokeWidth = 0.16f * u,
        cap = StrokeCap.Round
    )
    
    // 2. TORSO BODY: referee stripes, 5 dark stripes across a white background
    val bodyLeft = centerPos.x - 1.15f * u
    // The shirt spans from 3.1u to 1.1u above position. The legs begin inside it, and the torso is
    // painted after them, so their upper ends stay hidden.
    val bodyTop = torsoTop.y - 1f * u
    val bodyWidth = 2.3f * u
    // The corner radius below is a fixed 8 px and does not grow with scale.
    val bodyHeight = 2f * u
    
    // White base
    drawRoundRect(
        color = Color.White,
        topLeft = Offset(bodyLeft, bodyTop),
        size = Size(bodyWidth, bodyHeight),
        cornerRadius = CornerRadius(8f, 8f)
    )
    // 5 dark stripes
    for (i in 0 until 5) {
        // The step is a fifth of the width and each stripe a tenth, so stripes and white gaps are
        // equal. With u = 17, each is 3.91 px wide, and a white band of that width is left at the
        // right edge.
        drawRect(
            color = Color(0xFF0F172A),
            topLeft = Offset(bodyLeft + i * (bodyWidth / 5), bodyTop),
            size = Size(bodyWidth / 10, bodyHeight)
        )
    }
    
    // 3. ARMS (dark sleeve and hand)
    val shoulderY = torsoTop.y - 0.6f * u
    // Left arm
    drawLine(
        color = Color(0xFF0F172A),
        start = Offset(centerPos.x - 1.1f * u, shoulderY),
        end = Offset(centerPos.x - 1.6f * u, shoulderY + 0.8f * u),
        strokeWidth = 0.75f * u,
        cap = StrokeCap.Round
    )
    // The hand sits at the midpoint of the sleeve line, not at its end: x is halfway between 1.1u
    // and 1.6u.
    drawCircle(
        color = Color(0xFFEA580C),
        radius = 0.48f * u,
        center = Offset(centerPos.x - 1.35f * u, shoulderY + 0.4f * u)
    )
    
    // Right arm, shaped by the pose
    when (pose) {
        RefereePose.POINTING_BOX -> {
            // Arm raised, pointing to the right
            drawLine(
                color = Color(0xFF0F172A),
                start = Offset(centerPos.x + 1.1f * u, shoulderY),
                end = Offset(centerPos.x + 2.8f * u, shoulderY - 0.4f * u),
                strokeWidth = 0.75f * u,
                cap = StrokeCap.Round
            )
            // This is near the midpoint of the raised sleeve, which runs from 1.1u to 2.8u.
            drawCircle(
                color = Color(0xFFEA580C),
                radius = 0.48f * u,
                center = Offset(centerPos.x + 1.9f * u, shoulderY - 0.2f * u)
            )
            // Pointing finger detail
            drawOval(
                color = Color(0xFFFFDBAC),
                topLeft = Offset(centerPos.x + 2.7f * u, shoulderY - 0.6f * u),
                size = Size(0.7f * u, 0.45f * u)
            )
            // The finger runs from 3.1u to 3.7u and overlaps the oval, which spans 2.7u to 3.4u.
            drawLine(
                color = Color(0xFFFFDBAC),
                start = Offset(centerPos.x + 3.1f * u, shoulderY - 0.4f * u),
                end = Offset(centerPos.x + 3.7f * u, shoulderY - 0.4f * u),
                strokeWidth = 0.25f * u,
                cap = StrokeCap.Round
            )
        }
        RefereePose.HOOKING_SIGNAL -> {
            // Arm bent slightly down
            drawLine(
                color = Color(0xFF0F172A),
                start = Offset(centerPos.x + 1.1f * u, shoulderY),
                end = Offset(centerPos.x + 1.6f * u, shoulderY + 0.5f * u),
                strokeWidth = 0.75f * u,
                cap = StrokeCap.Round
            )
            // This is the exact midpoint of the shorter bent sleeve.
            drawCircle(
                color = Color(0xFFEA580C),
                radius = 0.48f * u,
                center = Offset(centerPos.x + 1.35f * u, shoulderY + 0.25f * u)
            )
        }
        else -> { // Arm hanging down, mirroring the left arm
            drawLine(
                color = Color(0xFF0F172A),
                start = Offset(centerPos.x + 1.1f * u, shoulderY),
                end = Offset(centerPos.x + 1.6f * u, shoulderY + 0.8f * u),
                strokeWidth = 0.75f * u,
                cap = StrokeCap.Round
            )
            drawCircle(
                color = Color(0xFFEA580C),
                radius = 0.48f * u,
                center = Offset(centerPos.x + 1.35f * u, shoulderY + 0.4f * u)
            )
        }
    }
    
    // Head
    drawRealisticHumanFace(
        center = headPos,
        scale = u * 0.95f,
        facingDirection = facingDirection,
        showGlasses = true
    )
    // Dark helmet, worn backward
    drawRealisticHockeyHelmet(
        center = headPos,
        scale = u * 0.95f,
        colorPrimary = Color(0xFF020617),
        isBackward = true,
        facingDirection = facingDirection
    )
}
