package com.dordetor.ui.tv

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.sin

// ═══════════════════════════════════════════════════════════════════
// HOCKEY SKATER (structured bodies with sticks)
// ═══════════════════════════════════════════════════════════════════

fun DrawScope.drawRealisticSkater(
    center: Offset,
    scale: Float,
    pose: SkaterPose,
    jerseyColor: Color,
    trimColor: Color,
    facingDirection: Float, // negative mirrors the figure horizontally
    helmetColor: Color,
    jerseyNumber: String,
    poseProgress: Float,
    hasStick: Boolean
) {
    // Every joint and size is a multiple of s. At scale 1, s = 18, so the DEKE_CROUCH head sits
    // 3.3 * 18 = 59.4 px above center.
    val s = scale * 18f
    val cx = center.x
    val cy = center.y

    withTransform({
        // Mirrors about the figure's own center x, so every pose is written facing +x and only
        // flips when facingDirection is negative. Zero draws unmirrored. All later drawing,
        // including the x-offset highlights and the stick blade, flips with it.
        if (facingDirection < 0f) { scale(-1f, 1f, center) }
    }) {
        // Build skeleton based on pose
        data class Joints(
            val head: Offset, val pelvis: Offset,
            val lShoulder: Offset, val rShoulder: Offset,
            val lElbow: Offset, val lHand: Offset,
            val rElbow: Offset, val rHand: Offset,
            val lHip: Offset, val lKnee: Offset, val lSkate: Offset,
            val rHip: Offset, val rKnee: Offset, val rSkate: Offset,
            val stickStart: Offset, val stickEnd: Offset
        )

        // Any pose not listed falls to the else branch and gets the skating stride. Each branch
        // must fill all 16 joints; stickStart is the gripping hand, and stickEnd is where the
        // blade is attached.
        val j = when (pose) {
            SkaterPose.DEKE_CROUCH -> {
                // Over poseProgress 0..1 this runs 6 full sine cycles with amplitude 1.4s (±25.2
                // px at s = 18). The stick tip takes the full swing, the hands 0.3 and 0.5 of it.
                val deke = sin(PI.toFloat() * poseProgress * 12f) * (s * 1.4f)
                val head = Offset(cx + s * 0.45f, cy - 3.3f * s)
                val pelvis = Offset(cx + s * 0.15f, cy - 1.9f * s)
                val lSh = Offset(pelvis.x - s * 1.1f, pelvis.y - s * 0.9f)
                val rSh = Offset(pelvis.x + s * 1.1f, pelvis.y - s * 0.9f)
                val lEl = Offset(lSh.x - s * 0.4f, lSh.y + s * 0.8f)
                val lH = Offset(cx - s * 0.2f + deke * 0.3f, cy - s * 0.6f)
                val rEl = Offset(rSh.x + s * 0.6f, rSh.y + s * 0.8f)
                val rH = Offset(cx + s * 1.0f + deke * 0.5f, cy - s * 0.3f)
                val lHip = Offset(pelvis.x - s * 0.8f, pelvis.y + s * 0.9f)
                val rHip = Offset(pelvis.x + s * 0.8f, pelvis.y + s * 0.9f)
                val lKnee = Offset(lHip.x - s * 0.9f, lHip.y + s * 1.3f)
                val lSkate = Offset(lKnee.x - s * 0.7f, lKnee.y + s * 1.5f)
                val rKnee = Offset(rHip.x + s * 0.9f, rHip.y + s * 1.2f)
                val rSkate = Offset(rKnee.x + s * 0.7f, rKnee.y + s * 1.5f)
                val sTip = Offset(cx + s * 2.4f, cy + s * 1.5f + deke)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, lH, sTip)
            }
            SkaterPose.SLAPSHOT_WINDUP -> {
                val head = Offset(cx - s * 0.4f, cy - 3.8f * s)
                val pelvis = Offset(cx - s * 0.2f, cy - 2.2f * s)
                val lSh = Offset(pelvis.x - s * 1.1f, pelvis.y - s * 1.0f)
                val rSh = Offset(pelvis.x + s * 1.1f, pelvis.y - s * 0.8f)
                val lEl = Offset(lSh.x - s * 1.2f, lSh.y - s * 1.4f)
                val lH = Offset(lSh.x - s * 0.8f, lSh.y - 2.5f * s)
                val rEl = Offset(rSh.x - s * 0.4f, rSh.y - 1.2f * s)
                val rH = Offset(rSh.x - s * 0.2f, rSh.y - 2.0f * s)
                val lHip = Offset(pelvis.x - s * 0.8f, pelvis.y + s * 0.9f)
                val rHip = Offset(pelvis.x + s * 0.8f, pelvis.y + s * 0.9f)
                val lKnee = Offset(lHip.x - s * 0.8f, lHip.y + s * 1.4f)
                val lSkate = Offset(lKnee.x - s * 0.6f, lKnee.y + s * 1.6f)
                val rKnee = Offset(rHip.x + s * 0.9f, rHip.y + s * 1.3f)
                val rSkate = Offset(rKnee.x + s * 0.7f, rKnee.y + 1.6f * s)
                // Stick goes UP and BACK — opposite of release
                val sTip = Offset(lH.x - 1.8f * s, lH.y - 2.2f * s)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, lH, sTip)
            }
            SkaterPose.SLAPSHOT_RELEASE -> {
                val head = Offset(cx + s * 0.6f, cy - 3.4f * s)
                val pelvis = Offset(cx + s * 0.2f, cy - 2.0f * s)
                val lSh = Offset(pelvis.x - s * 1.1f, pelvis.y - s * 0.8f)
                val rSh = Offset(pelvis.x + s * 1.1f, pelvis.y - s * 0.8f)
                val lEl = Offset(lSh.x + s * 0.8f, lSh.y + s * 0.9f)
                val lH = Offset(cx + s * 1.4f, cy - s * 0.8f)
                val rEl = Offset(rSh.x + s * 1.2f, rSh.y + s * 0.6f)
                val rH = Offset(cx + 2.2f * s, cy - s * 0.6f)
                val lHip = Offset(pelvis.x - s * 0.8f, pelvis.y + s * 0.9f)
                val rHip = Offset(pelvis.x + s * 0.8f, pelvis.y + s * 0.9f)
                val lKnee = Offset(lHip.x - s * 1.6f, lHip.y + s * 0.8f)
                val lSkate = Offset(lKnee.x - 1.8f * s, lKnee.y + s * 0.6f)
                val rKnee = Offset(rHip.x + s * 0.8f, rHip.y + 1.5f * s)
                val rSkate = Offset(rKnee.x + s * 0.4f, rKnee.y + 1.6f * s)
                // The tip's y is tied to cy rather than a hand, so the blade stays near ice level
                // while the hands move.
                val sTip = Offset(rH.x + 2.5f * s, cy + 1.2f * s)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, lH, sTip)
            }
            SkaterPose.VICTORY_CELLY -> {
                // 3 cycles over poseProgress 0..1 with amplitude 0.3s. The left hand adds phase
                // and the right subtracts it, so the raised fists bob in opposition.
                val phase = sin(PI.toFloat() * poseProgress * 6f) * (s * 0.3f)
                val head = Offset(cx, cy - 4.0f * s)
                val pelvis = Offset(cx, cy - 2.4f * s)
                val lSh = Offset(pelvis.x - s * 1.2f, pelvis.y - s * 0.9f)
                val rSh = Offset(pelvis.x + s * 1.2f, pelvis.y - s * 0.9f)
                val lEl = Offset(lSh.x - s * 0.9f, lSh.y - s * 1.3f)
                val lH = Offset(lSh.x - s * 1.2f, lSh.y - 2.6f * s + phase)
                val rEl = Offset(rSh.x + s * 0.9f, rSh.y - s * 1.3f)
                val rH = Offset(rSh.x + 1.2f * s, rSh.y - 2.6f * s - phase)
                val lHip = Offset(pelvis.x - s * 0.8f, pelvis.y + s * 0.9f)
                val rHip = Offset(pelvis.x + s * 0.8f, pelvis.y + s * 0.9f)
                val lKnee = Offset(lHip.x - s * 0.3f, lHip.y + s * 1.6f)
                val lSkate = Offset(lKnee.x - s * 0.2f, lKnee.y + 1.7f * s)
                val rKnee = Offset(rHip.x - s * 1.4f, rHip.y + s * 0.8f)
                val rSkate = Offset(rKnee.x - 1.6f * s, rKnee.y - s * 0.3f)
                val sTip = Offset(rH.x + s * 0.8f, rH.y - 2.8f * s)
                // This pose holds the stick in the right hand, so stickStart is rH, not lH.
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, rH, sTip)
            }
            SkaterPose.FALLING_SLIP -> {
                val head = Offset(cx - s * 1.8f, cy - 2.5f * s)
                val pelvis = Offset(cx - s * 0.8f, cy - s * 1.4f)
                val lSh = Offset(pelvis.x - s * 0.8f, pelvis.y - s * 0.8f)
                val rSh = Offset(pelvis.x + s * 0.8f, pelvis.y - s * 0.8f)
                val lEl = Offset(lSh.x - s * 1.4f, lSh.y - s * 1.2f)
                val lH = Offset(lSh.x - s * 2.2f, lSh.y - s * 1.8f)
                val rEl = Offset(rSh.x + s * 1.4f, rSh.y - s * 1.2f)
                val rH = Offset(rSh.x + s * 2.2f, rSh.y - s * 1.8f)
                val lHip = Offset(pelvis.x - s * 0.6f, pelvis.y + s * 0.8f)
                val rHip = Offset(pelvis.x + s * 0.6f, pelvis.y + s * 0.8f)
                val lKnee = Offset(lHip.x + s * 1.2f, lHip.y - s * 0.6f)
                val lSkate = Offset(lKnee.x + 1.6f * s, lKnee.y - 1.2f * s)
                val rKnee = Offset(rHip.x + s * 1.8f, rHip.y + s * 0.2f)
                val rSkate = Offset(rKnee.x + 2.2f * s, rKnee.y - s * 0.4f)
                val sTip = Offset(rH.x + 1.5f * s, rH.y - 1.8f * s)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, rH, sTip)
            }
            SkaterPose.HOOKED_DRAG -> {
                val head = Offset(cx - s * 0.5f, cy - 3.6f * s)
                val pelvis = Offset(cx - s * 0.3f, cy - 2.1f * s)
                val lSh = Offset(pelvis.x - s * 1.1f, pelvis.y - s * 0.9f)
                val rSh = Offset(pelvis.x + s * 1.1f, pelvis.y - s * 0.9f)
                val lEl = Offset(lSh.x - s * 0.6f, lSh.y + s * 0.9f)
                val lH = Offset(cx - s * 0.7f, cy - s * 1.2f)
                val rEl = Offset(rSh.x + s * 0.5f, rSh.y + s * 0.9f)
                val rH = Offset(cx + s * 0.6f, cy - s * 1.2f)
                val lHip = Offset(pelvis.x - s * 0.7f, pelvis.y + s * 0.9f)
                val rHip = Offset(pelvis.x + s * 0.7f, pelvis.y + s * 0.9f)
                val lKnee = Offset(lHip.x + s * 0.8f, lHip.y + s * 1.3f)
                val lSkate = Offset(lKnee.x + s * 0.9f, lKnee.y + s * 1.5f)
                val rKnee = Offset(rHip.x + s * 1.2f, rHip.y + 1.2f * s)
                val rSkate = Offset(rKnee.x + s * 1.3f, rKnee.y + 1.5f * s)
                // No stick in this pose
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, Offset.Zero, Offset.Zero)
            }
            SkaterPose.HOOKING_TUG -> {
                val head = Offset(cx - s * 0.3f, cy - 3.7f * s)
                val pelvis = Offset(cx - s * 0.4f, cy - 2.1f * s)
                val lSh = Offset(pelvis.x - s * 1.0f, pelvis.y - s * 0.9f)
                val rSh = Offset(pelvis.x + s * 1.0f, pelvis.y - s * 0.9f)
                val lEl = Offset(lSh.x - s * 0.6f, lSh.y + s * 0.5f)
                val lH = Offset(cx - s * 0.6f, cy - s * 0.9f)
                val rEl = Offset(rSh.x + s * 0.8f, rSh.y + s * 0.4f)
                val rH = Offset(cx + 1.6f * s, cy - s * 0.7f)
                val lHip = Offset(pelvis.x - s * 0.7f, pelvis.y + s * 0.9f)
                val rHip = Offset(pelvis.x + s * 0.7f, pelvis.y + s * 0.9f)
                val lKnee = Offset(lHip.x - s * 0.8f, lHip.y + s * 1.3f)
                val lSkate = Offset(lKnee.x - s * 0.9f, lKnee.y + s * 1.5f)
                val rKnee = Offset(rHip.x + s * 0.8f, rHip.y + 1.2f * s)
                val rSkate = Offset(rKnee.x + s * 0.9f, rKnee.y + 1.5f * s)
                // Stick held across both hands
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, lH, rH)
            }
            else -> {
                // 10 half-turns over poseProgress 0..1 give 5 stride cycles. swing is added to one
                // leg and subtracted from the other, so the skates always move apart
                // symmetrically.
                val stride = sin(PI.toFloat() * poseProgress * 10f)
                val head = Offset(cx + s * 0.4f, cy - 3.7f * s)
                val pelvis = Offset(cx, cy - 2.2f * s)
                val lSh = Offset(pelvis.x - s * 1.1f, pelvis.y - s * 0.9f)
                val rSh = Offset(pelvis.x + s * 1.1f, pelvis.y - s * 0.9f)
                val lEl = Offset(lSh.x - s * 0.6f, lSh.y + s * 0.8f)
                val lH = Offset(cx - s * 0.4f, cy - s * 0.8f)
                val rEl = Offset(rSh.x + s * 0.8f, rSh.y + s * 0.8f)
                val rH = Offset(cx + 1.2f * s, cy - s * 0.4f)
                val lHip = Offset(pelvis.x - s * 0.8f, pelvis.y + s * 0.9f)
                val rHip = Offset(pelvis.x + s * 0.8f, pelvis.y + s * 0.9f)
                val swing = s * 1.4f * stride
                val lKnee = Offset(lHip.x - s * 0.4f - swing * 0.5f, lHip.y + s * 1.4f)
                val lSkate = Offset(lKnee.x - s * 0.6f - swing, lKnee.y + s * 1.6f)
                val rKnee = Offset(rHip.x + s * 0.4f + swing * 0.5f, rHip.y + s * 1.4f)
                val rSkate = Offset(rKnee.x + s * 0.6f + swing, rKnee.y + 1.6f * s)
                val sTip = Offset(cx + 2.6f * s, cy + 1.8f * s)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, lH, sTip)
            }
        }

        // --- LEGS + SKATES ---
        for ((hip, knee, skate) in listOf(
            Triple(j.lHip, j.lKnee, j.lSkate),
            Triple(j.rHip, j.rKnee, j.rSkate)
        )) {
            // Thigh (pants)
            drawLine(Color(0xFF0F172A), hip, knee, s * 1.3f, StrokeCap.Round)
            // Highlights sit 0.15s toward -x of the limb line, so they fall on the same side of
            // every limb. Mirroring moves them to the other side on screen.
            drawLine(Color.White.copy(alpha = 0.14f), Offset(hip.x - s * 0.15f, hip.y),
                Offset(knee.x - s * 0.15f, knee.y), s * 0.35f, StrokeCap.Round)
            // Shin (socks)
            drawLine(jerseyColor, knee, skate, s * 1.05f, StrokeCap.Round)
            drawLine(Color.White.copy(alpha = 0.28f), Offset(knee.x - 0.12f * s, knee.y + s * 0.15f),
                Offset(skate.x - 0.12f * s, skate.y - s * 0.15f), s * 0.26f, StrokeCap.Round)
            // Sock stripe halfway down the shin
            val shinMid = Offset((knee.x + skate.x) * 0.5f, (knee.y + skate.y) * 0.5f)
            drawLine(trimColor, Offset(shinMid.x - s * 0.4f, shinMid.y),
                Offset(shinMid.x + s * 0.4f, shinMid.y), s * 0.35f, StrokeCap.Round)
            // Knee pad
            drawCircle(jerseyColor.copy(alpha = 0.9f), radius = s * 0.65f, center = knee)
            drawCircle(Color.White.copy(alpha = 0.35f), radius = s * 0.45f, center = knee)

            // Skate boot
            val boot = Path().apply {
                moveTo(skate.x - s * 0.5f, skate.y - s * 0.3f)
                lineTo(skate.x + s * 0.8f, skate.y + s * 0.2f)
                lineTo(skate.x + s * 0.9f, skate.y + s * 0.6f)
                lineTo(skate.x - s * 0.6f, skate.y + s * 0.6f)
                close()
            }
            drawPath(boot, Color(0xFF020617))
            // This width and the 1.8 px shine below are fixed pixels, so they look thicker on
            // small figures than the s-scaled strokes.
            drawLine(Color.White.copy(alpha = 0.85f), Offset(skate.x - s * 0.2f, skate.y),
                Offset(skate.x + s * 0.5f, skate.y + s * 0.3f), 2.5f)
            // Blade holder and blade
            drawRoundRect(Color(0xFFF1F5F9), topLeft = Offset(skate.x - s * 0.7f, skate.y + s * 0.6f),
                size = Size(1.7f * s, s * 0.3f), cornerRadius = CornerRadius(2f))
            // The blade sits 0.9s below the skate point, just under the holder, which covers 0.6s
            // to 0.9s.
            drawLine(Color(0xFFE2E8F0), Offset(skate.x - s * 0.9f, skate.y + s * 0.9f),
                Offset(skate.x + s * 1.1f, skate.y + s * 0.9f), 0.18f * s, StrokeCap.Round)
            drawLine(Color.White, Offset(skate.x - s * 0.5f, skate.y + 0.88f * s),
                Offset(skate.x + s * 0.5f, skate.y + 0.88f * s), 1.8f)
        }

        // --- PANTS ---
        val pantsPath = Path().apply {
            moveTo(j.pelvis.x - s * 1.1f, j.pelvis.y + s * 0.4f)
            lineTo(j.pelvis.x + s * 1.1f, j.pelvis.y + s * 0.4f)
            lineTo(j.rHip.x + s * 0.6f, j.rHip.y + s * 0.9f)
            lineTo(j.lHip.x - s * 0.6f, j.lHip.y + s * 0.9f)
            close()
        }
        drawPath(pantsPath, Color(0xFF0F172A))
        drawRoundRect(Color(0xFF1E293B), topLeft = Offset(j.lHip.x - s * 0.5f, j.lHip.y),
            size = Size(s * 0.9f, 0.85f * s), cornerRadius = CornerRadius(4f))
        drawRoundRect(Color(0xFF1E293B), topLeft = Offset(j.rHip.x - s * 0.4f, j.rHip.y),
            size = Size(s * 0.9f, 0.85f * s), cornerRadius = CornerRadius(4f))

        // --- JERSEY ---
        val jerseyPath = Path().apply {
            moveTo(j.lShoulder.x - s * 0.4f, j.lShoulder.y)
            lineTo(j.rShoulder.x + s * 0.4f, j.rShoulder.y)
            lineTo(j.pelvis.x + 1.05f * s, j.pelvis.y + s * 0.6f)
            lineTo(j.pelvis.x - 1.05f * s, j.pelvis.y + s * 0.6f)
            close()
        }
        // The gradient spans from the left shoulder's y to the jersey's bottom edge at pelvis.y +
        // 0.6s. Where the shoulders differ in height, as in SLAPSHOT_WINDUP, it starts at the left
        // one.
        drawPath(jerseyPath, Brush.verticalGradient(
            colors = listOf(
                jerseyColor.copy(alpha = 0.95f),
                jerseyColor,
                jerseyColor.copy(alpha = 0.85f),
            ),
            startY = j.lShoulder.y,
            endY = j.pelvis.y + s * 0.6f,
        ))

        // Shoulder pads — highlighted top gives 3D depth
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.45f),
                    jerseyColor,
                    jerseyColor.copy(alpha = 0.7f),
                ),
                center = Offset(j.lShoulder.x - 0.12f * s, j.lShoulder.y - 0.12f * s),
                radius = s * 0.75f,
            ),
            topLeft = Offset(j.lShoulder.x - s * 0.5f, j.lShoulder.y - s * 0.3f),
            size = Size(s * 1.1f, s * 0.9f),
        )
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.45f),
                    jerseyColor,
                    jerseyColor.copy(alpha = 0.7f),
                ),
                center = Offset(j.rShoulder.x - 0.12f * s, j.rShoulder.y - 0.12f * s),
                radius = s * 0.75f,
            ),
            topLeft = Offset(j.rShoulder.x - s * 0.6f, j.rShoulder.y - s * 0.3f),
            size = Size(1.1f * s, 0.9f * s),
        )

        // Vertical jersey highlight
        drawLine(Color.White.copy(alpha = 0.22f),
            Offset(j.pelvis.x - s * 0.2f, j.lShoulder.y + s * 0.15f),
            Offset(j.pelvis.x - s * 0.2f, j.pelvis.y + s * 0.5f),
            0.35f * s, StrokeCap.Round)

        // Waist trim band
        val bandY = j.pelvis.y + s * 0.3f
        // The trim band sits 0.3s below the pelvis, above the jersey bottom at 0.6s. The dark line
        // under it lies 0.28s lower.
        drawLine(trimColor, Offset(j.pelvis.x - s * 1.0f, bandY),
            Offset(j.pelvis.x + s * 1.0f, bandY), s * 0.28f)
        drawLine(Color(0xFF0F172A), Offset(j.pelvis.x - s * 1.0f, bandY + 0.28f * s),
            Offset(j.pelvis.x + s * 1.0f, bandY + 0.28f * s), 0.16f * s)

        // The jersey-colored circle drawn over the trim circle leaves a trim ring 0.1s wide around
        // the pelvis.
        drawCircle(trimColor, radius = s * 0.48f, center = j.pelvis)
        drawCircle(jerseyColor, radius = s * 0.38f, center = j.pelvis)

        // --- ARMS + GLOVES ---
        for ((shoulder, elbow, hand) in listOf(
            Triple(j.lShoulder, j.lElbow, j.lHand),
            Triple(j.rShoulder, j.rElbow, j.rHand)
        )) {
            drawLine(jerseyColor, shoulder, elbow, s * 0.85f, StrokeCap.Round)
            drawLine(Color.White.copy(alpha = 0.22f), Offset(shoulder.x - 0.1f * s, shoulder.y),
                Offset(elbow.x - 0.1f * s, elbow.y), s * 0.22f, StrokeCap.Round)
            // Elbow pad
            drawCircle(Color(0xFF0F172A), radius = s * 0.48f, center = elbow)
            drawLine(jerseyColor, elbow, hand, s * 0.75f, StrokeCap.Round)
            drawLine(Color.White.copy(alpha = 0.2f), Offset(elbow.x - 0.08f * s, elbow.y),
                Offset(hand.x - 0.08f * s, hand.y), s * 0.2f, StrokeCap.Round)
            // Sleeve stripe
            val forearmMid = Offset((elbow.x + hand.x) * 0.5f, (elbow.y + hand.y) * 0.5f)
            drawCircle(trimColor, radius = s * 0.42f, center = forearmMid)
            // Glove
            drawRoundRect(Color(0xFF0F172A), topLeft = Offset(hand.x - s * 0.4f, hand.y - s * 0.3f),
                size = Size(s * 0.8f, s * 0.6f), cornerRadius = CornerRadius(4f))
            drawRoundRect(jerseyColor, topLeft = Offset(hand.x - 0.35f * s, hand.y - 0.1f * s),
                size = Size(s * 0.7f, 0.45f * s), cornerRadius = CornerRadius(3f))
            drawOval(Color(0xFFE2E8F0), topLeft = Offset(hand.x - s * 0.2f, hand.y + s * 0.15f),
                size = Size(0.45f * s, 0.35f * s))
        }

        // --- STICK ---
        if (hasStick && j.stickStart != Offset.Zero && j.stickEnd != Offset.Zero) {
            // The gradient runs along the shaft: light at the hands, darkest at the blade end.
            val bs = Brush.linearGradient(
                listOf(Color(0xFFE2E8F0), Color(0xFF1E293B), Color(0xFF020617)),
                start = j.stickStart, end = j.stickEnd,
            )
            drawLine(bs, j.stickStart, j.stickEnd, s * 0.25f, StrokeCap.Round)
            // Blade
            val heel = Offset(j.stickEnd.x + 1.4f * s, j.stickEnd.y - s * 0.2f)
            val bp = Path().apply {
                moveTo(j.stickEnd.x, j.stickEnd.y)
                quadraticTo(j.stickEnd.x + s * 0.8f, j.stickEnd.y + 0.25f * s, heel.x, heel.y)
                lineTo(heel.x, heel.y - 0.45f * s)
                quadraticTo(j.stickEnd.x + s * 0.8f, j.stickEnd.y - 0.2f * s,
                    j.stickEnd.x, j.stickEnd.y - 0.45f * s)
                close()
            }
            // Fill first, then outline. The 1.5 px stroke is fixed and does not scale with s.
            drawPath(bp, Color.White)
            drawPath(bp, Color(0xFF0F172A), style = Stroke(1.5f))
        }

        // --- HEAD: face and helmet ---
        val faceS = if (pose == SkaterPose.VICTORY_CELLY) 0f else 0.8f
        // Poses not named here or in awkward, including the default stride, pass false for both
        // flags.
        val down = pose == SkaterPose.SLAPSHOT_WINDUP || pose == SkaterPose.SLAPSHOT_RELEASE ||
                pose == SkaterPose.HOOKING_TUG || pose == SkaterPose.DEKE_CROUCH
        val awkward = pose == SkaterPose.FALLING_SLIP || pose == SkaterPose.HOOKED_DRAG
        // The head is drawn last so the face and helmet cover the jersey and shoulder pads.
        drawRealisticHumanFace(j.head, s, faceS, down, awkward)
        drawRealisticHockeyHelmet(
            j.head,
            s,
            helmetColor,
            isDark = true,
            tiltAngle = if (pose == SkaterPose.VICTORY_CELLY) 0f else 0.8f,
        )
    }
}
