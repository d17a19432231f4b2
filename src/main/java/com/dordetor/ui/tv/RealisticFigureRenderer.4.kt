package com.dordetor.ui.tv

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform

/**
 * Goalie drawing with mask, gear, and pose-aware limbs.
 */
fun DrawScope.drawRealisticGoalie(
    center: Offset,
    scale: Float,
    pose: GoaliePose,
    colorA: Color,
    colorB: Color,
    facingDirection: Float = 1f,
    slideProgress: Float = 0f
) {
    val cx = center.x
    val cy = center.y
    // Every position and size is a multiple of u. At scale 1, u is 20px, so 3.4f * u is 68px.
    // Stroke widths and corner radii are fixed pixels and do not grow with scale.
    val u = scale * 20f // base unit
    withTransform({
        // Mirror horizontally around the figure's center
        if (facingDirection > 0f) {
            // The pivot is the figure's center, so cx and cy stay valid after mirroring. The
            // default facingDirection of 1 draws mirrored; only zero or negative values draw as
            // laid out.
            scale(-1f, 1f, center)
        }
    }) {
        // Gear tints
        val maskBlack = Color(0xFF0F172A)
        val gearComponentWhite = Color(0xFFF8FAFC)
        val kneeDark = Color(0xFF1E293B)

        // Head
        val headCenter = Offset(cx, cy - 3.4f * u)
        // Shapes paint over earlier ones, so the torso, cage, gear and stick all land on top of
        // the face.
        drawRealisticHumanFace(headCenter, 1.05f * u, 0.2f, true)

        // Torso (V-cut chest protector)
        val torsoPath = Path().apply {
            moveTo(headCenter.x - 1.15f * u, headCenter.y - 0.2f * u)
            cubicTo(
                headCenter.x - 1.25f * u, headCenter.y - 1.4f * u,
                headCenter.x + 1.25f * u, headCenter.y - 1.4f * u,
                headCenter.x + 1.15f * u, headCenter.y - 0.2f * u
            )
            lineTo(headCenter.x + 0.55f * u, headCenter.y + 1.25f * u)
            lineTo(headCenter.x - 0.55f * u, headCenter.y + 1.25f * u)
            close()
        }
        
        // The gradient runs colorA, then colorB, then colorA. The path reaches 1.25u below
        // headCenter, past endY, and that sliver takes the edge color under the default clamp
        // tiling.
        val torsoGrad = Brush.verticalGradient(
            listOf(colorA, colorB, colorA),
            startY = headCenter.y - 1.4f * u,
            endY = headCenter.y + 1.2f * u
        )
        drawPath(torsoPath, torsoGrad)
        
        // Mask cage: dark frame with a white grid of bars
        val cageLeft = headCenter.x - 0.75f * u
        val cageTop = headCenter.y - 0.55f * u
        val cageWidth = 1.5f * u
        val cageHeight = 1.1f * u
        drawRoundRect(
            color = maskBlack,
            topLeft = Offset(cageLeft, cageTop),
            size = androidx.compose.ui.geometry.Size(cageWidth, cageHeight),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f)
        )
        // The loop takes i = 1..4, drawing four inner bars that split the cage into five equal
        // bands; the frame supplies the outer edges. At u = 20 the cage is 22px tall, so the bars
        // sit 4.4px apart.
        for (i in 1 until 5) {
            val barY = cageTop + cageHeight / 5f * i
            drawLine(
                color = Color.White,
                start = Offset(cageLeft, barY),
                end = Offset(cageLeft + cageWidth, barY),
                strokeWidth = 2.2f
            )
        }
        // At u = 20 the cage is 30px wide, so the vertical bars sit 6px apart.
        for (i in 1 until 5) {
            val barX = cageLeft + cageWidth / 5f * i
            drawLine(
                color = Color.White,
                start = Offset(barX, cageTop),
                end = Offset(barX, cageTop + cageHeight),
                strokeWidth = 2.2f
            )
        }

        // Leg pads
        val legTop = headCenter.y + 0.75f * u
        // Base sleeves
        drawRoundRect(
            color = colorA,
            topLeft = Offset(cx - 2.2f * u, legTop),
            size = androidx.compose.ui.geometry.Size(4.4f * u, 2.6f * u),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(14f, 14f)
        )
        
        // Knee caps
        drawRoundRect(
            color = kneeDark,
            topLeft = Offset(cx - 2.4f * u, legTop - 0.2f * u),
            size = androidx.compose.ui.geometry.Size(1.3f * u, 1.2f * u),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(8f, 8f)
        )
        // This is the mirror of the left cap about cx: the left one ends at cx - 1.1u and this one
        // starts at cx + 1.1u.
        drawRoundRect(
            color = kneeDark,
            topLeft = Offset(cx + 1.1f * u, legTop - 0.2f * u),
            size = androidx.compose.ui.geometry.Size(1.3f * u, 1.2f * u),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(8f, 8f)
        )

        // ── Arms & Pose Specifics ──────────────────────────────────────────────────
        when (pose) {
            // The left and right shapes are exact mirror images about cx.
            GoaliePose.BUTTERFLY_SLIDE -> {
                // Extended legs wide, arms out like airplane wings.
                val spreadY = cy + 0.8f * u
                // Left trapper & forearm
                val lPath = Path().apply {
                    moveTo(cx - 0.3f * u, spreadY)
                    lineTo(cx - 3.4f * u, spreadY + 0.4f * u)
                    lineTo(cx - 3.4f * u, spreadY + 1.5f * u)
                    lineTo(cx - 0.3f * u, spreadY + 1.5f * u)
                    close()
                }
                // The fill goes first so the outline drawn next stays visible around it.
                drawPath(lPath, gearComponentWhite)
                drawPath(lPath, colorA, style = Stroke(4f))
                
                // Right blocker & forearm
                val rPath = Path().apply {
                    moveTo(cx + 0.3f * u, spreadY)
                    lineTo(cx + 3.4f * u, spreadY + 0.4f * u)
                    lineTo(cx + 3.4f * u, spreadY + 1.5f * u)
                    lineTo(cx + 0.3f * u, spreadY + 1.5f * u)
                    close()
                }
                drawPath(rPath, gearComponentWhite)
                drawPath(rPath, colorA, style = Stroke(4f))
                
                // Torso pads spanning horizontal
                drawCircle(maskBlack, 0.8f * u, Offset(cx, spreadY + 0.4f * u))
            }
            GoaliePose.DESPERATION_STACK -> {
                // Shoes and legs piled on top of each other on the ice.
                val stackY = cy + 0.85f * u
                // Stacked pad leg 1 (bottom)
                drawRoundRect(
                    color = gearComponentWhite,
                    topLeft = Offset(cx - 3.2f * u, stackY),
                    size = androidx.compose.ui.geometry.Size(5.2f * u, 0.85f * u),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f)
                )
                // The same rect is drawn twice, fill then outline, so the border sits on top.
                drawRoundRect(
                    color = colorA,
                    topLeft = Offset(cx - 3.2f * u, stackY),
                    size = androidx.compose.ui.geometry.Size(5.2f * u, 0.85f * u),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f),
                    style = Stroke(3.5f)
                )
                // Stacked pad leg 2 (top)
                drawRoundRect(
                    color = gearComponentWhite,
                    topLeft = Offset(cx - 3.0f * u, stackY - 0.8f * u),
                    size = androidx.compose.ui.geometry.Size(5.0f * u, 0.85f * u),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f)
                )
                drawRoundRect(
                    color = colorA,
                    topLeft = Offset(cx - 3.0f * u, stackY - 0.8f * u),
                    size = androidx.compose.ui.geometry.Size(5.0f * u, 0.85f * u),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f),
                    style = Stroke(3.5f)
                )
            }
            else -> {
                // Standing/Crouch poses
                val legWidth = 1.3f * u
                // Pad sleeves
                listOf(-1f, 1f).forEach { side ->
                    val px = cx + side * 1.15f * u - legWidth / 2f
                    // Each pad is centered at cx ± 1.15u. At u = 20, legWidth is 26px, so px is cx
                    // - 36 or cx + 10.
                    val py = cy - 0.4f * u
                    drawRoundRect(
                        color = gearComponentWhite,
                        topLeft = Offset(px, py),
                        size = androidx.compose.ui.geometry.Size(legWidth, 2.8f * u),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(10f, 10f)
                    )
                    // Leg depth
                    val ep = Path().apply {
                        moveTo(px, py + 0.5f * u)
                        // 1.3u equals legWidth, so the depth band spans the full pad width.
                        lineTo(px + 1.3f * u, py + 1.2f * u)
                        lineTo(px + 1.3f * u, py + 1.8f * u)
                        lineTo(px, py + 1.1f * u)
                        close()
                    }
                    drawPath(ep, colorA)
                    // The outline comes after the depth band so the border covers the band's
                    // edges.
                    drawRoundRect(
                        color = maskBlack,
                        topLeft = Offset(px, py),
                        size = androidx.compose.ui.geometry.Size(legWidth, 2.8f * u),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(10f, 10f),
                        style = Stroke(3f)
                    )
                }
            }
        }

        // Glove & Blocker
        val gloveBase = Offset(cx + 2.2f * u, cy - 0.8f * u)
        // Back wrist/forearm
        drawRoundRect(
            color = gearComponentWhite,
            topLeft = Offset(gloveBase.x - 0.8f * u, gloveBase.y - 1.1f * u),
            size = androidx.compose.ui.geometry.Size(1.6f * u, 2.2f * u),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f)
        )
        // Inner glove palm
        drawRoundRect(
            color = colorA,
            topLeft = Offset(gloveBase.x - 0.6f * u, gloveBase.y - 0.9f * u),
            size = androidx.compose.ui.geometry.Size(1.2f * u, 1.8f * u),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(4f, 4f)
        )
        
        // Blocker center (glove palm in desperation)
        val bx = if (pose == GoaliePose.DESPERATION_STACK) cx - 2.6f * u else cx - 2.2f * u
        // In DESPERATION_STACK the blocker moves 0.4u further out and 1.1u higher; every other
        // pose shares the default spot.
        val by = if (pose == GoaliePose.DESPERATION_STACK) cy - 1.9f * u else cy - 0.8f * u
        // The 1.0u ring sits inside the 1.1u fill, leaving a thin white rim outside it.
        drawCircle(gearComponentWhite, radius = 1.1f * u, center = Offset(bx, by))
        // Backhand reinforcement
        drawCircle(colorA, radius = 1.0f * u, center = Offset(bx, by), style = Stroke(4f))
        // Pocket
        drawCircle(maskBlack, radius = 0.65f * u, center = Offset(bx - 0.2f * u, by - 0.2f * u))
        
        // Blocker knuckle stitches/tape
        drawLine(
            color = Color.White.copy(alpha = 0.9f),
            start = Offset(bx - 0.6f * u, by - 0.6f * u),
            end = Offset(bx + 0.2f * u, by + 0.2f * u),
            strokeWidth = 2.5f
        )
        // The two lines form an X centered at (bx - 0.2u, by - 0.2u), the same center as the
        // pocket.
        drawLine(
            color = Color.White.copy(alpha = 0.9f),
            start = Offset(bx - 0.6f * u, by + 0.2f * u),
            end = Offset(bx + 0.2f * u, by - 0.6f * u),
            strokeWidth = 2.5f
        )
        
        // Stick (Stylized goalie stick held at the side/back)
        val stickBase = Offset(cx + 0.6f * u, cy + 0.8f * u)
        // The glove, blocker and stick are drawn after the pose block, so they cover any pose
        // shape beneath them.
        drawRoundRect(
            color = gearComponentWhite,
            topLeft = Offset(stickBase.x - 0.35f * u, stickBase.y - 1.2f * u),
            size = androidx.compose.ui.geometry.Size(0.7f * u, 2.4f * u),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(4f, 4f)
        )
        // Stick blade brace
        drawLine(
            color = Color(0xFFE2E8F0),
            start = Offset(stickBase.x, stickBase.y - 1.2f * u),
            end = gloveBase,
            strokeWidth = 0.22f * u,
            cap = StrokeCap.Round
        )

    }
}
