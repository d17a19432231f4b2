package com.dordetor.ui.tv

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Draws the face of a player figure centred at (hx, hy); detail grows with the head radius.
fun DrawScope.drawPlayerFace(hx: Float, hy: Float, rad: Float, dir: Float, fierce: Boolean) {
    // Larger heads use the realistic face renderer
    if (rad >= 6f) {
        // Heads of radius 6 or more return here, so everything below only ever runs with rad under
        // 6.
        drawRealisticHumanFace(Offset(hx, hy), rad, dir, fierce)
        return
    }
    // dir moves the eyes, nose and mouth sideways in proportion to rad. dir 1 at rad 5 shifts the
    // eyes 0.9 px right.
    val eOffX = dir * (rad * 0.18f)
    val eyeY = hy - rad * 0.08f
    // Eye centres sit 0.68 × rad apart. At rad 5 that is 3.4 px with 2.4-radius whites, so the
    // whites overlap.
    val lEyeX = hx - rad * 0.34f + eOffX
    val rEyeX = hx + rad * 0.34f + eOffX
    // With rad under 6, all three floors always apply: eyeR is 2.4, irisR 1.6 and pupR 1.0 (at rad
    // 5 the raw values would be 1.05, 0.7 and 0.4).
    val eyeR = (rad * 0.21f).coerceAtLeast(2.4f)
    val irisR = (rad * 0.14f).coerceAtLeast(1.6f)
    val pupR = (rad * 0.08f).coerceAtLeast(1.0f)
    
    // Professional Ear Definition (only high LOD)
    if (rad >= 8f) {
        val earY = eyeY + rad * 0.1f
        val earR = rad * 0.18f
        val strokeWidth = (rad * 0.05f).coerceAtLeast(1f)
        
        if (dir > -0.6f) { // Left ear visible
            drawArc(
                color = Color(0xFFFDE68A),
                startAngle = 90f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hx - rad - earR * 0.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f)
            )
            drawArc(
                color = Color(0xFFD97706).copy(alpha = 0.3f),
                startAngle = 90f, sweepAngle = 180f, useCenter = false,
                topLeft = Offset(hx - rad - earR * 0.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f),
                style = Stroke(width = strokeWidth)
            )
        }
        if (dir < 0.6f) { // Right ear visible
            drawArc(
                color = Color(0xFFFDE68A),
                startAngle = -90f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hx + rad - earR * 1.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f)
            )
            drawArc(
                color = Color(0xFFD97706).copy(alpha = 0.3f),
                startAngle = -90f, sweepAngle = 180f, useCenter = false,
                topLeft = Offset(hx + rad - earR * 1.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f),
                style = Stroke(width = strokeWidth)
            )
        }
    }

    // Professional Head Detail
    if (rad >= 10f) {
        // Cheek definition
        drawOval(
            color = Color(0xFFD97706).copy(alpha=0.2f),
            topLeft = Offset(hx - rad*0.8f + eOffX, hy - rad*0.2f),
            size = Size(rad*0.5f, rad*1.2f)
        )
        // Head Hair Line (Inner highlight)
        drawArc(
            color = Color(0xFFD97706).copy(alpha=0.25f),
            startAngle = 20f, sweepAngle = 140f, useCenter = false,
            topLeft = Offset(hx - rad*0.85f, hy - rad*0.85f),
            size = Size(rad*1.7f, rad*1.75f),
            style = Stroke(width = rad*0.15f)
        )
    }

    // Eye Whites & Iris & Pupil & Glints
    drawCircle(Color.White, eyeR, Offset(lEyeX, eyeY))
    drawCircle(Color.White, eyeR, Offset(rEyeX, eyeY))
    
    // The iris shift is a fixed 1.1 px per unit of dir and is not scaled by rad. Whites are drawn
    // first so the iris, pupil and glints paint over them.
    val irisDirX = dir * 1.1f
    // Iris
    drawCircle(Color(0xFF3D2B1F), irisR, Offset(lEyeX + irisDirX, eyeY))
    drawCircle(Color(0xFF3D2B1F), irisR, Offset(rEyeX + irisDirX, eyeY))
    
    // Pupil (Black center)
    drawCircle(Color.Black, pupR, Offset(lEyeX + irisDirX, eyeY))
    drawCircle(Color.Black, pupR, Offset(rEyeX + irisDirX, eyeY))
    
    // Proper Specular Highlights (Reflections from light source)
    val gX = lEyeX + irisDirX - pupR * 0.5f; val gY = eyeY - pupR * 0.5f
    // The sharp glint sits half a pupil radius up and left of the pupil centre. The faint one is
    // offset down and right.
    val gXr = rEyeX + irisDirX - pupR * 0.5f; val gYr = eyeY - pupR * 0.5f
    drawCircle(Color.White, pupR * 0.5f, Offset(gX, gY)) // Sharp spark
    drawCircle(Color.White, pupR * 0.5f, Offset(gXr, gYr))
    
    drawCircle(Color.White.copy(alpha = 0.6f), pupR * 0.2f, Offset(lEyeX + irisDirX + pupR * 0.5f, eyeY + pupR * 0.4f)) // Secondary reflection
    drawCircle(Color.White.copy(alpha = 0.6f), pupR * 0.2f, Offset(rEyeX + irisDirX + pupR * 0.5f, eyeY + pupR * 0.4f))

    // Eyelids (Eyeliner detail)
    if (rad >= 12f) {
        val lidStrk = (rad * 0.05f).coerceAtLeast(1f)
        drawArc(color = Color(0xFFD97706).copy(alpha=0.6f), startAngle = 180f, sweepAngle = 180f, useCenter = false, topLeft = Offset(lEyeX - eyeR, eyeY - eyeR * 1.1f), size = Size(eyeR * 2, eyeR * 1.8f), style = Stroke(width = lidStrk))
        drawArc(color = Color(0xFFD97706).copy(alpha=0.6f), startAngle = 180f, sweepAngle = 180f, useCenter = false, topLeft = Offset(rEyeX - eyeR, eyeY - eyeR * 1.1f), size = Size(eyeR * 2, eyeR * 1.8f), style = Stroke(width = lidStrk))
    }

    // Professional Brows
    val browY = eyeY - eyeR - rad * 0.08f
    // Y grows downward, so +tilt lowers the inner brow ends and -0.4 tilt raises the outer ends,
    // giving a frown. At rad 5, inner ends drop 0.5 and outer ends rise 0.2.
    val tilt = if (fierce) rad * 0.1f else 0f
    // Below rad 6 this is always the 1.6 floor.
    val bStrk = (rad * 0.13f).coerceAtLeast(1.6f)
    val browColor = Color(0xFF334155)
    drawLine(browColor, Offset(lEyeX - eyeR, browY - tilt * 0.4f), Offset(lEyeX + eyeR, browY + tilt), bStrk, StrokeCap.Round)
    drawLine(browColor, Offset(rEyeX - eyeR, browY + tilt), Offset(rEyeX + eyeR, browY - tilt * 0.4f), bStrk, StrokeCap.Round)

    // Anatomic Nose (Shadows + Bridge)
    val nX = hx + eOffX * 1.1f
    val nY1 = eyeY + rad * 0.05f
    val nY2 = hy + rad * 0.12f
    if (rad >= 12f) {
        drawLine(Color(0xFFD97706).copy(alpha = 0.5f), Offset(nX, nY1), Offset(nX, nY2), rad * 0.08f, StrokeCap.Round)
        drawArc(Color(0xFFD97706).copy(alpha = 0.65f), 180f, 180f, false, Offset(nX - rad*0.12f, nY2 - rad*0.05f), Size(rad*0.24f, rad*0.12f), style = Stroke(width = rad*0.06f))
    } else {
        // This branch is the one taken here, and noseR is always the 1.2 floor.
        val noseR = (rad * 0.09f).coerceAtLeast(1.2f)
        drawCircle(Color(0xFFD97706).copy(alpha = 0.65f), noseR, Offset(nX, hy + rad * 0.10f))
    }

    // Mouth / Open-Jaw Shape
    val mW = rad * 0.54f
    val mH = rad * 0.24f
    // The mouth is centred on hx plus 0.8 of the eye shift. At rad 5 it is 2.7 wide and 1.2 tall,
    // with its top 1.4 below hy.
    val mX = hx + eOffX * 0.8f - mW * 0.5f
    val mY = hy + rad * 0.28f
    
    // Fierce wins over size. Otherwise the small smile arc spans 10 to 170 degrees, which is the
    // lower half since y points down, and useCenter fills it as a wedge.
    if (fierce) {
        // Fierce Open Mouth
        drawRoundRect(
            color = Color(0xFF271300), // Dark mouth interior
            topLeft = Offset(mX, mY),
            size = Size(mW, mH),
            cornerRadius = CornerRadius(rad*0.05f)
        )
        // White teeth
        drawLine(Color.White, Offset(mX + mW*0.1f, mY + mH*0.5f), Offset(mX + mW*0.9f, mY + mH*0.5f), mH*0.6f, StrokeCap.Round)
        
        // Lip highlight
        drawLine(Color(0xFFB55C62), Offset(mX, mY), Offset(mX + mW, mY), rad*0.08f, StrokeCap.Round)
        // Lips are drawn after the teeth so they cover the box's top and bottom edges.
        drawLine(Color(0xFFC76B73), Offset(mX, mY + mH), Offset(mX + mW, mY + mH), rad*0.10f, StrokeCap.Round)
    } else if (rad >= 15f) {
        // Realistic Smile Shape
        val path = Path().apply {
            moveTo(mX, mY + mH * 0.5f)
            quadraticTo(mX + mW * 0.25f, mY - mH * 0.2f, mX + mW * 0.5f, mY + mH * 0.2f)
            quadraticTo(mX + mW * 0.75f, mY - mH * 0.2f, mX + mW, mY + mH * 0.5f)
        }
        drawPath(path, Color(0xFFB55C62), style = Stroke(width = rad*0.08f, cap = StrokeCap.Round))
        // Top lip definition
        drawArc(Color(0xFFC76B73), 0f, 180f, false, Offset(mX, mY), Size(mW, mH*1.2f), style = Stroke(width = rad*0.12f, cap = StrokeCap.Round))
        // Teeth highlight
        drawArc(Color.White, 10f, 160f, false, Offset(mX + mW*0.1f, mY + mH*0.2f), Size(mW*0.8f, mH*0.8f), style=Stroke(width=rad*0.1f, cap=StrokeCap.Round))
    } else {
        // Small smile for distance
        drawArc(
            color = Color(0xFF0F172A),
            startAngle = 10f, sweepAngle = 160f, useCenter = true,
            topLeft = Offset(mX, mY), size = Size(mW, mH)
        )
        if (rad >= 10f) drawLine(Color.White, Offset(mX+mW*0.22f, mY+mH*0.36f), Offset(mX+mW*0.78f, mY+mH*0.36f), (rad*0.12f).coerceAtLeast(1.6f), StrokeCap.Round)
    }
}
