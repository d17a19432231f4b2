package com.dordetor.ui.tv

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Draws a shaded human face centred on [center]: head, jaw, ears, optional beard,
 * eyes, brows, nose and mouth. [facingDirection] shifts the features sideways
 * and hides the far ear when the head is turned.
 */
fun DrawScope.drawRealisticHumanFace(
    center: Offset,
    radius: Float,
    facingDirection: Float = 1f,
    isFierce: Boolean = false,
    isShocked: Boolean = false,
    skinColor: Color = Color(0xFFFFDBAC),
    shadowColor: Color = Color(0xFFD49B6A),
    hasBeard: Boolean = false,
    beardColor: Color = Color(0xFF3E2723)
) {
    val hx = center.x
    val hy = center.y
    // Features shift sideways by this amount. For example, radius 100 and facingDirection 1 give
    // 22 px. The head highlight uses half of it, the nose 1.1 times and the eyes and mouth the
    // full amount.
    val dirOffset = facingDirection * (radius * 0.22f)

    // Head with a radial skin gradient, lit from the facing side
    drawOval(
        brush = Brush.radialGradient(
            listOf(skinColor, skinColor, shadowColor),
            Offset(hx - dirOffset * 0.5f, hy - radius * 0.2f),
            1.15f * radius
        ),
        topLeft = Offset(hx - radius * 0.85f, hy - radius),
        size = Size(1.7f * radius, 2.05f * radius)
    )

    // Jaw shading
    val jawPath = Path().apply {
        moveTo(hx - radius * 0.75f, hy)
        quadraticTo(hx - radius * 0.6f + dirOffset, hy + radius * 0.95f, hx + dirOffset * 0.8f, hy + 1.05f * radius)
        quadraticTo(hx + radius * 0.6f + dirOffset, hy + radius * 0.95f, hx + radius * 0.75f, hy)
    }
    drawPath(jawPath, shadowColor.copy(alpha = 0.35f), style = Stroke(width = radius * 0.12f, cap = StrokeCap.Round))

    // Ears, hidden when the head is turned far away from that side
    val earRadius = radius * 0.24f
    val earY = hy - radius * 0.05f
    // Both ears are drawn while facingDirection is between -0.6 and 0.6. Above 0.6 only this
    // left-side ear remains, and below -0.6 only the right-side one.
    if (facingDirection > -0.6f) {
        drawOval(skinColor, Offset(hx - radius * 0.95f, earY - earRadius), Size(earRadius * 1.5f, 2.2f * earRadius))
        // The ear arc stroke is a fixed 1.5 px and does not scale with radius.
        drawArc(
            shadowColor, 90f, 180f, false,
            topLeft = Offset(hx - 0.9f * radius, earY - earRadius * 0.8f),
            size = Size(earRadius, 1.6f * earRadius),
            style = Stroke(1.5f)
        )
    }
    if (facingDirection < 0.6f) {
        drawOval(skinColor, Offset(hx + radius * 0.95f - earRadius * 1.5f, earY - earRadius), Size(1.5f * earRadius, 2.2f * earRadius))
        drawArc(
            shadowColor, -90f, 180f, false,
            topLeft = Offset(hx + radius * 0.95f - 1.2f * earRadius, earY - 0.8f * earRadius),
            size = Size(earRadius, 1.6f * earRadius),
            style = Stroke(1.5f)
        )
    }

    // Beard Overlay
    if (hasBeard) {
        // The beard is painted after the jaw but before the eyes, nose and mouth, so those
        // features sit on top of it.
        val beardPath = Path().apply {
            moveTo(hx - radius * 0.75f, hy + radius * 0.1f)
            quadraticTo(hx - radius * 0.5f, hy + 1.25f * radius, hx + dirOffset, hy + 1.35f * radius)
            quadraticTo(hx + radius * 0.5f, hy + 1.25f * radius, hx + radius * 0.75f, hy + radius * 0.1f)
            // This closing curve is the beard's upper edge, dipping to 0.55 radius just above the
            // mouth line at 0.58.
            quadraticTo(hx + dirOffset, hy + radius * 0.55f, hx - radius * 0.75f, hy + 0.1f * radius)
            close()
        }
        drawPath(beardPath, beardColor)
    }

    // Eyes: white, lid outline, iris, pupil, highlight and upper lid crease
    val eyeY = hy - radius * 0.12f
    val eyeSpacing = radius * 0.32f
    val leftEyeCenter = Offset(hx - eyeSpacing + dirOffset, eyeY)
    val rightEyeCenter = Offset(hx + eyeSpacing + dirOffset, eyeY)
    val eyeW = radius * 0.3f
    // A shocked face opens the eyes wider, and iris and pupil scale with eye height. At radius 100
    // the iris radius is 9.68 normally and 14.96 when shocked.
    val eyeH = if (isShocked) 0.34f * radius else radius * 0.22f
    val irisRadius = eyeH * 0.44f
    val pupilRadius = irisRadius * 0.55f
    for (eye in listOf(leftEyeCenter, rightEyeCenter)) {
        drawOval(Color(0xFFF8FAFC), Offset(eye.x - eyeW * 0.5f, eye.y - eyeH * 0.5f), Size(eyeW, eyeH))
        drawOval(
            shadowColor.copy(alpha = 0.4f),
            Offset(eye.x - eyeW * 0.5f, eye.y - eyeH * 0.55f),
            Size(eyeW, eyeH * 0.6f),
            style = Stroke(1.2f)
        )
        // Irises move a further 0.12 eye widths toward the facing side, which is 3.6 px at radius
        // 100.
        val irisX = eye.x + eyeW * 0.12f * facingDirection
        drawCircle(Color(0xFF1E3A8A), irisRadius, Offset(irisX, eye.y))
        drawCircle(Color(0xFF3B82F6), irisRadius * 0.7f, Offset(irisX, eye.y))
        drawCircle(Color(0xFF020617), pupilRadius, Offset(irisX, eye.y))
        // The highlight always sits up and to the left of the pupil, whatever the facing
        // direction.
        drawCircle(Color.White, pupilRadius * 0.45f, Offset(irisX - pupilRadius * 0.4f, eye.y - pupilRadius * 0.4f))
        val lidPath = Path().apply {
            moveTo(eye.x - eyeW * 0.55f, eye.y - eyeH * 0.2f)
            quadraticTo(eye.x, eye.y - eyeH * 0.85f, eye.x + eyeW * 0.55f, eye.y - eyeH * 0.2f)
        }
        drawPath(lidPath, shadowColor, style = Stroke(width = radius * 0.06f, cap = StrokeCap.Round))
    }

    // Brows slant inward when fierce and lift when shocked
    val browY = eyeY - 0.75f * eyeH
    // A fierce face wins over a shocked one. A positive tilt lowers the inner brow ends by the
    // full amount and raises the outer ends by half, since the y axis grows downward.
    val browTilt = if (isFierce) 0.14f * radius else if (isShocked) -radius * 0.12f else 0f
    val browStroke = radius * 0.11f
    // With a beard, the brows take the beard colour.
    val browColor = if (hasBeard) beardColor else Color(0xFF1E293B)
    drawLine(
        browColor,
        Offset(leftEyeCenter.x - eyeW * 0.55f, browY - browTilt * 0.5f),
        Offset(leftEyeCenter.x + eyeW * 0.55f, browY + browTilt),
        browStroke, StrokeCap.Round
    )
    drawLine(
        browColor,
        Offset(rightEyeCenter.x - eyeW * 0.55f, browY + browTilt),
        Offset(rightEyeCenter.x + 0.55f * eyeW, browY - browTilt * 0.5f),
        browStroke, StrokeCap.Round
    )

    // Nose bridge and nostrils
    val noseTopY = eyeY - radius * 0.05f
    val noseBottomY = hy + 0.28f * radius
    val noseX = hx + 1.1f * dirOffset
    val noseBridge = Path().apply {
        moveTo(noseX - 0.04f * radius, noseTopY)
        lineTo(noseX - radius * 0.06f, noseBottomY - radius * 0.08f)
        quadraticTo(noseX + radius * 0.08f, noseBottomY + radius * 0.06f, noseX + 0.16f * radius, noseBottomY)
    }
    drawPath(noseBridge, shadowColor.copy(alpha = 0.65f), style = Stroke(width = radius * 0.08f, cap = StrokeCap.Round))
    drawCircle(shadowColor, radius * 0.06f, Offset(noseX - radius * 0.06f, noseBottomY))
    drawCircle(shadowColor, radius * 0.06f, Offset(noseX + radius * 0.12f, noseBottomY))

    // Mouth: open oval when shocked, otherwise lips with a line of teeth
    val mouthY = hy + 0.58f * radius
    val mouthW = radius * 0.44f
    // A shocked face always gets the open mouth, whatever the other flags.
    if (isShocked) {
        drawOval(
            Color(0xFF450A0A),
            Offset(hx + dirOffset - 0.35f * mouthW, mouthY - 0.15f * radius),
            Size(0.7f * mouthW, 0.38f * radius)
        )
        drawOval(
            Color.White,
            Offset(hx + dirOffset - 0.28f * mouthW, mouthY - radius * 0.12f),
            Size(0.56f * mouthW, radius * 0.12f)
        )
    } else {
        val upperLip = Path().apply {
            moveTo(hx + dirOffset - mouthW * 0.5f, mouthY)
            quadraticTo(hx + dirOffset, mouthY - radius * 0.06f, hx + dirOffset + 0.5f * mouthW, mouthY)
        }
        drawPath(upperLip, Color(0xFF991B1B).copy(alpha = 0.7f), style = Stroke(width = radius * 0.06f, cap = StrokeCap.Round))
        val lowerLip = Path().apply {
            moveTo(hx + dirOffset - mouthW * 0.45f, mouthY)
            quadraticTo(hx + dirOffset, mouthY + 0.14f * radius, hx + dirOffset + 0.45f * mouthW, mouthY)
            close()
        }
        drawPath(lowerLip, Color(0xFF450A0A))
        drawLine(
            Color.White.copy(alpha = 0.9f),
            Offset(hx + dirOffset - mouthW * 0.32f, mouthY + 0.02f * radius),
            Offset(hx + dirOffset + 0.32f * mouthW, mouthY + 0.02f * radius),
            radius * 0.05f, StrokeCap.Round
        )
    }
}
