package com.dordetor.ui.tv

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Here a hooking stick is drawn: its shaft, blade, hosel and scuff marks.
fun DrawScope.drawRealisticHookingStick(
    origin: Offset,
    handle: Offset,
    shaftColor: Color = Color(0xFFF59E0B),
    bladeColor: Color = Color(0xFFF8FAFC),
    flexTension: Float = 0f
) {
    val shaft = Offset(handle.x - 22f, handle.y + 2f)

    drawLine(
        color = Color(0xFFF8FAFC),
        start = Offset(origin.x - 18f, origin.y),
        end = Offset(origin.x + 4f, origin.y),
        strokeWidth = 14f,
        cap = StrokeCap.Round
    )
    drawCircle(
        color = Color(0xFFF8FAFC),
        radius = 8.5f,
        center = Offset(origin.x - 18f, origin.y)
    )

    // The control point sits at the origin–shaft midpoint and is lifted flexTension * 20 px. A
    // quadratic curve reaches only half its control's lift, so flexTension 1 bows the shaft up 10
    // px and 0 leaves it straight.
    val flexMid = Offset(
        x = (origin.x + shaft.x) * 0.5f,
        y = (origin.y + shaft.y) * 0.5f - flexTension * 20f
    )
    val handlePath = Path().apply {
        moveTo(origin.x, origin.y)
        quadraticTo(flexMid.x, flexMid.y, shaft.x, shaft.y)
    }

    // These three passes narrow in turn, 13, 9.5 and 2.6 px, so each earlier one shows as a rim
    // around the next. Drawing them in another order hides the thinner ones.
    drawPath(
        path = handlePath,
        color = Color.Black.copy(alpha = 0.4f),
        style = Stroke(width = 13f, cap = StrokeCap.Round)
    )
    drawPath(
        path = handlePath,
        brush = Brush.linearGradient(
            colors = listOf(Color(0xFF334155), Color(0xFF1E293B), Color(0xFF0F172A)),
            start = origin,
            end = shaft
        ),
        style = Stroke(width = 9.5f, cap = StrokeCap.Round)
    )
    drawPath(
        path = handlePath,
        color = shaftColor,
        style = Stroke(width = 2.6f, cap = StrokeCap.Round)
    )

    // The 2.8 px lift keeps this highlight inside the 4.75 px half-width of the 9.5 px shaft
    // stroke.
    val topFibers = Path().apply {
        moveTo(origin.x, origin.y - 2.8f)
        quadraticTo(flexMid.x, flexMid.y - 2.8f, shaft.x, shaft.y - 2.8f)
    }
    drawPath(
        path = topFibers,
        color = Color.White.copy(alpha = 0.55f),
        style = Stroke(width = 1.6f, cap = StrokeCap.Round)
    )

    val bladeTop = Offset(handle.x - 20f, handle.y + 12f)
    val bladeMiddle = Offset(handle.x + 6f, handle.y - 14f)
    val tip = Offset(handle.x + 26f, handle.y - 40f)

    val bladePath = Path().apply {
        moveTo(shaft.x, shaft.y)
        quadraticTo(shaft.x - 3f, bladeTop.y - 2f, bladeTop.x, bladeTop.y)
        quadraticTo(bladeMiddle.x - 4f, bladeMiddle.y + 7f, tip.x, tip.y)
        cubicTo(tip.x + 8f, tip.y - 5f, tip.x + 2f, tip.y - 14f, tip.x - 8f, tip.y - 15f)
        quadraticTo(bladeMiddle.x - 12f, bladeMiddle.y - 8f, shaft.x + 2f, shaft.y - 7f)
        close()
    }

    drawPath(path = bladePath, color = Color.Black.copy(alpha = 0.45f))
    drawPath(
        path = bladePath,
        brush = Brush.linearGradient(
            colors = listOf(bladeColor, Color(0xFFE2E8F0), Color(0xFFCBD5E1)),
            start = bladeTop,
            end = tip
        )
    )

    // t runs 0.2, 0.4, 0.6, 0.8, so the four scuffs are evenly spaced between bladeTop and tip and
    // never sit on either end.
    repeat(4) { stroke ->
        val t = (stroke + 1) / 5f
        val start = Offset(
            x = bladeTop.x + (tip.x - bladeTop.x) * t,
            y = bladeTop.y + (tip.y - bladeTop.y) * t
        )
        drawLine(
            color = Color(0xFF64748B).copy(alpha = 0.22f),
            start = Offset(start.x - 7f, start.y - 9f),
            end = Offset(start.x + 8f, start.y + 7f),
            strokeWidth = 1.4f,
            cap = StrokeCap.Round
        )
    }

    val toeWear = Offset(bladeMiddle.x - 6f, bladeMiddle.y + 1f)
    val toeWearDeep = Offset(bladeMiddle.x + 10f, bladeMiddle.y - 18f)
    drawLine(
        color = Color(0xFF0F172A).copy(alpha = 0.7f),
        start = toeWear,
        end = toeWearDeep,
        strokeWidth = 4.2f,
        cap = StrokeCap.Round
    )
    drawLine(
        color = Color(0xFF334155).copy(alpha = 0.45f),
        start = Offset(toeWear.x - 2f, toeWear.y + 4f),
        end = Offset(toeWearDeep.x - 2f, toeWearDeep.y + 4f),
        strokeWidth = 2f,
        cap = StrokeCap.Round
    )

    // The outline comes after the fill and wear marks so its edge stays on top of them.
    drawPath(
        path = bladePath,
        color = Color(0xFF0F172A),
        style = Stroke(width = 2.2f)
    )

    // This follows the blade's return edge one pixel lower, as an inner highlight.
    val bladeFacet = Path().apply {
        moveTo(tip.x - 8f, tip.y - 14f)
        quadraticTo(bladeMiddle.x - 12f, bladeMiddle.y - 7f, shaft.x + 2f, shaft.y - 6f)
    }
    drawPath(
        path = bladeFacet,
        color = Color.White.copy(alpha = 0.65f),
        style = Stroke(width = 1.2f, cap = StrokeCap.Round)
    )
}
