/*
 * Draws hockey figures on a Compose DrawScope from filled shapes, strokes and gradients: a shaded
 * face, a helmet, a skater, a goalie, a referee and a standalone hooking stick. The figure
 * functions place their shapes relative to one center point and one size unit (radius, s or u), so
 * scaling a figure means changing that unit; the hooking stick instead uses fixed pixel offsets
 * from its two anchor points. Skater, goalie and referee reuse the face function, and skater and
 * referee then draw the helmet over it at the same center and radius. Skater and goalie turn
 * around by mirroring their whole drawing about their center, while face and helmet slide their
 * front details by a fraction of facingDirection.
 */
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
    // Shared sideways shift for the front features: with radius 20 and facingDirection 1 it is 4.4
    // px, so eyes, mouth and beard tip move 4.4 px right, the nose 4.84 px and the jaw's chin
    // point 3.52 px; facingDirection -1 moves them left by the same amounts. The head gradient's
    // center moves half of it the other way.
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
        // The head oval spans hy - radius to hy + 1.05 radius; this open jaw curve starts at both
        // sides at mid-height and bends down to hy + 1.05 radius, the bottom of that oval, with
        // its lowest point shifted by 0.8 dirOffset.
        moveTo(hx - radius * 0.75f, hy)
        quadraticTo(hx - radius * 0.6f + dirOffset, hy + radius * 0.95f, hx + dirOffset * 0.8f, hy + 1.05f * radius)
        quadraticTo(hx + radius * 0.6f + dirOffset, hy + radius * 0.95f, hx + radius * 0.75f, hy)
    }
    // Stroked rather than filled, at 35% alpha and 0.12 radius wide, so it darkens only a band
    // along the jaw and chin while the skin gradient still shows beside it.
    drawPath(jawPath, shadowColor.copy(alpha = 0.35f), style = Stroke(width = radius * 0.12f, cap = StrokeCap.Round))

    // Ears, hidden when the head is turned far away from that side
    val earRadius = radius * 0.24f
    // Ears sit a little above mid-face; each oval spans earY - earRadius to earY + 1.2 earRadius
    // vertically and 0.36 radius horizontally.
    val earY = hy - radius * 0.05f
    // The left ear is drawn for any facingDirection above -0.6 and the right ear for any below
    // 0.6, so values strictly between show both, 0.8 (as the skater passes) shows only the left
    // one, and -1 only the right one.
    if (facingDirection > -0.6f) {
        // The oval runs from hx - 0.95 radius to hx - 0.59 radius, sticking out 0.1 radius past
        // the head oval's left edge at hx - 0.85 radius.
        drawOval(skinColor, Offset(hx - radius * 0.95f, earY - earRadius), Size(earRadius * 1.5f, 2.2f * earRadius))
        // Compose measures arc angles clockwise from three o'clock, so starting at 90° and
        // sweeping 180° traces the left half of this ear-sized oval, its outer rim; the 1.5 px
        // stroke stays the same at any radius.
        drawArc(
            shadowColor, 90f, 180f, false,
            topLeft = Offset(hx - 0.9f * radius, earY - earRadius * 0.8f),
            size = Size(earRadius, 1.6f * earRadius),
            style = Stroke(1.5f)
        )
    }
    if (facingDirection < 0.6f) {
        // Mirror of the left ear: its left edge is hx + 0.95 radius minus the 0.36 radius oval
        // width, so it spans hx + 0.59 to hx + 0.95 radius.
        drawOval(skinColor, Offset(hx + radius * 0.95f - earRadius * 1.5f, earY - earRadius), Size(1.5f * earRadius, 2.2f * earRadius))
        // Starting at -90° (twelve o'clock) and sweeping 180° clockwise draws the right half of
        // the oval, the outer rim of this ear.
        drawArc(
            shadowColor, -90f, 180f, false,
            topLeft = Offset(hx + radius * 0.95f - 1.2f * earRadius, earY - 0.8f * earRadius),
            size = Size(earRadius, 1.6f * earRadius),
            style = Stroke(1.5f)
        )
    }

    // Beard Overlay
    if (hasBeard) {
        // A closed region: two quadratics run from the left cheek down to a chin point at hx +
        // dirOffset, hy + 1.35 radius and back up to the right cheek, then a third curve returns
        // to the start through a control at hy + 0.55 radius. A quadratic's middle lies halfway
        // between its chord midpoint and its control, so this upper edge sags only to hy + 0.325
        // radius, leaving the mouth at hy + 0.58 radius inside the beard.
        val beardPath = Path().apply {
            moveTo(hx - radius * 0.75f, hy + radius * 0.1f)
            quadraticTo(hx - radius * 0.5f, hy + 1.25f * radius, hx + dirOffset, hy + 1.35f * radius)
            quadraticTo(hx + radius * 0.5f, hy + 1.25f * radius, hx + radius * 0.75f, hy + radius * 0.1f)
            quadraticTo(hx + dirOffset, hy + radius * 0.55f, hx - radius * 0.75f, hy + 0.1f * radius)
            close()
        }
        // Filled before the eyes, brows, nose and mouth, so all of those are painted on top of it.
        drawPath(beardPath, beardColor)
    }

    // Eyes: white, lid outline, iris, pupil, highlight and upper lid crease
    val eyeY = hy - radius * 0.12f
    // Eyes sit 0.32 radius either side of the center line and share the dirOffset shift; with
    // radius 20 and facing 1 the centers are at hx - 2.0 and hx + 10.8.
    val eyeSpacing = radius * 0.32f
    val leftEyeCenter = Offset(hx - eyeSpacing + dirOffset, eyeY)
    val rightEyeCenter = Offset(hx + eyeSpacing + dirOffset, eyeY)
    val eyeW = radius * 0.3f
    // A shocked face gets taller eye whites, 0.34 instead of 0.22 radius, while the width stays
    // 0.3 radius.
    val eyeH = if (isShocked) 0.34f * radius else radius * 0.22f
    // Iris and pupil scale from eyeH, so they also grow when shocked: with radius 20 the iris is
    // 1.94 px and the pupil 1.06 px normally, 2.99 px and 1.65 px shocked.
    val irisRadius = eyeH * 0.44f
    val pupilRadius = irisRadius * 0.55f
    // Both eyes get the same stack in the same order: white, lid outline, dark iris, lighter inner
    // iris, pupil, highlight and finally the lid crease, which comes last so it overlaps the top
    // of the iris.
    for (eye in listOf(leftEyeCenter, rightEyeCenter)) {
        drawOval(Color(0xFFF8FAFC), Offset(eye.x - eyeW * 0.5f, eye.y - eyeH * 0.5f), Size(eyeW, eyeH))
        // The outline oval runs from eye.y - 0.55 eyeH to eye.y + 0.05 eyeH, so it traces only the
        // upper part of the white rather than its whole edge.
        drawOval(
            shadowColor.copy(alpha = 0.4f),
            Offset(eye.x - eyeW * 0.5f, eye.y - eyeH * 0.55f),
            Size(eyeW, eyeH * 0.6f),
            style = Stroke(1.2f)
        )
        // The iris moves 0.12 eyeW (0.036 radius) beyond the eye's own shift toward
        // facingDirection, so at radius 20 and facing 1 it sits 0.72 px right of eye.x while the
        // white stays centered.
        val irisX = eye.x + eyeW * 0.12f * facingDirection
        drawCircle(Color(0xFF1E3A8A), irisRadius, Offset(irisX, eye.y))
        drawCircle(Color(0xFF3B82F6), irisRadius * 0.7f, Offset(irisX, eye.y))
        drawCircle(Color(0xFF020617), pupilRadius, Offset(irisX, eye.y))
        // The highlight is offset up and left by 0.4 pupil radius, the same direction whatever
        // facingDirection is.
        drawCircle(Color.White, pupilRadius * 0.45f, Offset(irisX - pupilRadius * 0.4f, eye.y - pupilRadius * 0.4f))
        // The crease is a quadratic between points 0.55 eyeW either side of center at eye.y - 0.2
        // eyeH; with its control at -0.85 eyeH the curve peaks at eye.y - 0.525 eyeH, just above
        // the top of the white.
        val lidPath = Path().apply {
            moveTo(eye.x - eyeW * 0.55f, eye.y - eyeH * 0.2f)
            quadraticTo(eye.x, eye.y - eyeH * 0.85f, eye.x + eyeW * 0.55f, eye.y - eyeH * 0.2f)
        }
        drawPath(lidPath, shadowColor, style = Stroke(width = radius * 0.06f, cap = StrokeCap.Round))
    }

    // Brows slant inward when fierce and lift when shocked
    val browY = eyeY - 0.75f * eyeH
    // Brows sit 0.75 eyeH above the eye line, so the taller shocked eye raises them too (radius
    // 20: 3.3 px normally, 5.1 px shocked). Tilt is 0.14 radius when fierce, -0.12 radius when
    // shocked, else 0; fierce is checked first, so a face both fierce and shocked gets the fierce
    // tilt.
    val browTilt = if (isFierce) 0.14f * radius else if (isShocked) -radius * 0.12f else 0f
    val browStroke = radius * 0.11f
    // With a beard the brows take the beard color; otherwise a fixed dark slate.
    val browColor = if (hasBeard) beardColor else Color(0xFF1E293B)
    // The left brow runs outer end to inner end: the outer point moves up by half the tilt and the
    // inner point down by the full tilt, y growing downward. At radius 20 and fierce the tilt is
    // 2.8 px, so the outer end is 1.4 px above browY and the inner end 2.8 px below, slanting
    // toward the nose; a negative shocked tilt reverses this.
    drawLine(
        browColor,
        Offset(leftEyeCenter.x - eyeW * 0.55f, browY - browTilt * 0.5f),
        Offset(leftEyeCenter.x + eyeW * 0.55f, browY + browTilt),
        browStroke, StrokeCap.Round
    )
    // The right brow mirrors the left: here the first point is the inner end, taking the full
    // tilt, and the second the outer end, taking minus half.
    drawLine(
        browColor,
        Offset(rightEyeCenter.x - eyeW * 0.55f, browY + browTilt),
        Offset(rightEyeCenter.x + 0.55f * eyeW, browY - browTilt * 0.5f),
        browStroke, StrokeCap.Round
    )

    // Nose bridge and nostrils
    val noseTopY = eyeY - radius * 0.05f
    // The nose runs from eyeY - 0.05 radius to 0.28 radius below center, and its x moves 1.1 times
    // dirOffset, slightly further than the eyes.
    val noseBottomY = hy + 0.28f * radius
    val noseX = hx + 1.1f * dirOffset
    val noseBridge = Path().apply {
        moveTo(noseX - 0.04f * radius, noseTopY)
        lineTo(noseX - radius * 0.06f, noseBottomY - radius * 0.08f)
        // The bridge goes straight down, then a quadratic hooks it to noseX + 0.16 radius; the
        // hook points toward +x whatever facingDirection is, so only a caller's mirroring
        // transform turns it around.
        quadraticTo(noseX + radius * 0.08f, noseBottomY + radius * 0.06f, noseX + 0.16f * radius, noseBottomY)
    }
    drawPath(noseBridge, shadowColor.copy(alpha = 0.65f), style = Stroke(width = radius * 0.08f, cap = StrokeCap.Round))
    // The two nostrils sit asymmetrically, 0.06 radius left and 0.12 radius right of noseX,
    // centered 0.03 radius right of it.
    drawCircle(shadowColor, radius * 0.06f, Offset(noseX - radius * 0.06f, noseBottomY))
    drawCircle(shadowColor, radius * 0.06f, Offset(noseX + radius * 0.12f, noseBottomY))

    // Mouth: open oval when shocked, otherwise lips with a line of teeth
    val mouthY = hy + 0.58f * radius
    // The mouth is centered at hx + dirOffset, hy + 0.58 radius; mouthW is 0.44 radius and each
    // branch below takes fractions of it.
    val mouthW = radius * 0.44f
    if (isShocked) {
        // Dark open mouth 0.7 mouthW wide (0.308 radius) and 0.38 radius tall, from mouthY - 0.15
        // radius to mouthY + 0.23 radius.
        drawOval(
            Color(0xFF450A0A),
            Offset(hx + dirOffset - 0.35f * mouthW, mouthY - 0.15f * radius),
            Size(0.7f * mouthW, 0.38f * radius)
        )
        // A white band 0.12 radius tall across the top of the open mouth; at 0.56 mouthW it is
        // narrower than the dark oval, so dark shows at both sides.
        drawOval(
            Color.White,
            Offset(hx + dirOffset - 0.28f * mouthW, mouthY - radius * 0.12f),
            Size(0.56f * mouthW, radius * 0.12f)
        )
    } else {
        // Upper lip: an open curve stroked 0.06 radius wide, rising to mouthY - 0.03 radius at its
        // middle, since a quadratic reaches only halfway to its control point.
        val upperLip = Path().apply {
            moveTo(hx + dirOffset - mouthW * 0.5f, mouthY)
            quadraticTo(hx + dirOffset, mouthY - radius * 0.06f, hx + dirOffset + 0.5f * mouthW, mouthY)
        }
        drawPath(upperLip, Color(0xFF991B1B).copy(alpha = 0.7f), style = Stroke(width = radius * 0.06f, cap = StrokeCap.Round))
        // Lower lip: closing the curve back along the straight chord gives a filled D shape 0.9
        // mouthW wide that hangs 0.07 radius below mouthY at its middle.
        val lowerLip = Path().apply {
            moveTo(hx + dirOffset - mouthW * 0.45f, mouthY)
            quadraticTo(hx + dirOffset, mouthY + 0.14f * radius, hx + dirOffset + 0.45f * mouthW, mouthY)
            close()
        }
        drawPath(lowerLip, Color(0xFF450A0A))
        // Teeth line drawn last, 0.64 mouthW wide and 0.02 radius below mouthY, so it sits over
        // the top of the dark lower lip.
        drawLine(
            Color.White.copy(alpha = 0.9f),
            Offset(hx + dirOffset - mouthW * 0.32f, mouthY + 0.02f * radius),
            Offset(hx + dirOffset + 0.32f * mouthW, mouthY + 0.02f * radius),
            radius * 0.05f, StrokeCap.Round
        )
    }
}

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
    // s is the body unit, 18 px per unit of scale. In the striding pose the head center is at cy -
    // 3.7s and the blade line at cy + 2.6s, so at scale 1 those are 66.6 px above and 46.8 px
    // below center.
    val s = scale * 18f
    val cx = center.x
    val cy = center.y

    // Only the sign of facingDirection matters here: any negative value reflects every later draw
    // about center.x, and 0 or positive draws as laid out, so the joint math below is written for
    // a right-facing skater only.
    withTransform({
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

        // Each pose builds a Joints value of absolute canvas offsets from cx, cy and s. stickStart
        // is the hand holding the stick (left hand in most poses, right hand in VICTORY_CELLY and
        // FALLING_SLIP) and stickEnd is where the blade is drawn; HOOKED_DRAG stores Offset.Zero
        // for both, which the stick section treats as no stick.
        val j = when (pose) {
            SkaterPose.DEKE_CROUCH -> {
                // sin(PI * poseProgress * 12) completes six full cycles as poseProgress goes from
                // 0 to 1; at poseProgress 1/24 it is 1, so deke is 1.4s, 25.2 px at scale 1.
                val deke = sin(PI.toFloat() * poseProgress * 12f) * (s * 1.4f)
                val head = Offset(cx + s * 0.45f, cy - 3.3f * s)
                val pelvis = Offset(cx + s * 0.15f, cy - 1.9f * s)
                val lSh = Offset(pelvis.x - s * 1.1f, pelvis.y - s * 0.9f)
                val rSh = Offset(pelvis.x + s * 1.1f, pelvis.y - s * 0.9f)
                val lEl = Offset(lSh.x - s * 0.4f, lSh.y + s * 0.8f)
                // The hands follow the deke sideways, the left by 0.3 and the right by 0.5 of it,
                // while the stick tip below moves up and down by the full amount.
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
            /**
             * The wind-up lifts both hands above the shoulders, the left 2.5s and the right 2.0s
             * above its shoulder, with the head behind center at cx - 0.4s.
             */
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
            /**
             * The release drives both hands ahead of center and stretches the left leg back: its
             * knee is 1.6s behind the hip and the skate a further 1.8s, while the head leans ahead
             * to cx + 0.6s.
             */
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
                // The tip lands 2.5s past the right hand at cy + 1.2s, low and ahead of the body.
                val sTip = Offset(rH.x + 2.5f * s, cy + 1.2f * s)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, lH, sTip)
            }
            /**
             * phase = sin(PI * poseProgress * 6) * 0.3s gives three cycles over poseProgress 0 to
             * 1; it is added to the left hand and subtracted from the right, so the raised hands
             * pump in opposition.
             */
            SkaterPose.VICTORY_CELLY -> {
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
                // The right leg is kicked up behind: the knee sits 1.4s behind its hip and only
                // 0.8s lower, and the skate goes 1.6s further back and 0.3s higher than the knee.
                val rKnee = Offset(rHip.x - s * 1.4f, rHip.y + s * 0.8f)
                val rSkate = Offset(rKnee.x - 1.6f * s, rKnee.y - s * 0.3f)
                // The stick is held in the raised right hand with its tip 2.8s higher still, so it
                // points upward.
                val sTip = Offset(rH.x + s * 0.8f, rH.y - 2.8f * s)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, rH, sTip)
            }
            /**
             * Falling drops the head to cy - 2.5s, 1.8s left of center, and throws both arms up
             * and out.
             */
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
                // The left knee is 0.6s above its hip and the right knee 0.2s below its hip, and
                // both skates sit higher than their knees, so the legs point up and to the right.
                val lKnee = Offset(lHip.x + s * 1.2f, lHip.y - s * 0.6f)
                val lSkate = Offset(lKnee.x + 1.6f * s, lKnee.y - 1.2f * s)
                val rKnee = Offset(rHip.x + s * 1.8f, rHip.y + s * 0.2f)
                val rSkate = Offset(rKnee.x + 2.2f * s, rKnee.y - s * 0.4f)
                val sTip = Offset(rH.x + 1.5f * s, rH.y - 1.8f * s)
                Joints(head, pelvis, lSh, rSh, lEl, lH, rEl, rH,
                    lHip, lKnee, lSkate, rHip, rKnee, rSkate, rH, sTip)
            }
            /**
             * Hooked drag trails both legs toward +x with the torso behind center; both stick
             * points are Offset.Zero, so no stick is drawn even when hasStick is true.
             */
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
            /**
             * Hooking tug stores the two hands as the stick's ends, so the shaft spans left hand
             * to right hand and the blade starts at the right hand rather than at a separate tip.
             */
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
                // Covers every SkaterPose not matched above. stride = sin(PI * poseProgress * 10)
                // gives five cycles over poseProgress 0 to 1.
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
                // Both legs take the swing with opposite signs, so they spread apart together and
                // draw in together rather than alternating: at stride 1 and s = 18, swing is 25.2
                // px, the left knee moves 12.6 px further left and the left skate a further 25.2
                // px beyond that, with the right leg mirrored.
                val swing = s * 1.4f * stride
                val lKnee = Offset(lHip.x - s * 0.4f - swing * 0.5f, lHip.y + s * 1.4f)
                val lSkate = Offset(lKnee.x - s * 0.6f - swing, lKnee.y + s * 1.6f)
                val rKnee = Offset(rHip.x + s * 0.4f + swing * 0.5f, rHip.y + s * 1.4f)
                val rSkate = Offset(rKnee.x + s * 0.6f + swing, rKnee.y + 1.6f * s)
                // Neither hand nor tip depends on poseProgress in this pose, so the stick stays
                // still while the legs stride.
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
            // Each leg is drawn thigh, thigh highlight, shin, shin highlight, sock stripe, knee
            // pad, boot, then blade, so later pieces cover the joint ends of earlier ones; this
            // highlight runs 0.15s left of the thigh line.
            drawLine(Color.White.copy(alpha = 0.14f), Offset(hip.x - s * 0.15f, hip.y),
                Offset(knee.x - s * 0.15f, knee.y), s * 0.35f, StrokeCap.Round)
            // Shin (socks)
            drawLine(jerseyColor, knee, skate, s * 1.05f, StrokeCap.Round)
            // The shin highlight starts 0.15s below the knee and stops 0.15s above the skate
            // point, 0.12s left of the shin line.
            drawLine(Color.White.copy(alpha = 0.28f), Offset(knee.x - 0.12f * s, knee.y + s * 0.15f),
                Offset(skate.x - 0.12f * s, skate.y - s * 0.15f), s * 0.26f, StrokeCap.Round)
            // Sock stripe halfway down the shin
            val shinMid = Offset((knee.x + skate.x) * 0.5f, (knee.y + skate.y) * 0.5f)
            // The stripe is horizontal and 0.8s long at the shin's midpoint, whatever the shin's
            // angle.
            drawLine(trimColor, Offset(shinMid.x - s * 0.4f, shinMid.y),
                Offset(shinMid.x + s * 0.4f, shinMid.y), s * 0.35f, StrokeCap.Round)
            // Knee pad
            drawCircle(jerseyColor.copy(alpha = 0.9f), radius = s * 0.65f, center = knee)
            // The knee pad is two concentric discs: a 0.65s jersey-colored disc with a 0.45s white
            // tint on top.
            drawCircle(Color.White.copy(alpha = 0.35f), radius = s * 0.45f, center = knee)

            // Skate boot
            val boot = Path().apply {
                // The boot's toe points to +x: the top edge slopes down from 0.5s behind the skate
                // point to 0.8s ahead of it, and the sole runs flat at skate.y + 0.6s.
                moveTo(skate.x - s * 0.5f, skate.y - s * 0.3f)
                lineTo(skate.x + s * 0.8f, skate.y + s * 0.2f)
                lineTo(skate.x + s * 0.9f, skate.y + s * 0.6f)
                lineTo(skate.x - s * 0.6f, skate.y + s * 0.6f)
                close()
            }
            drawPath(boot, Color(0xFF020617))
            // Lace line in a fixed 2.5 px width that does not scale with s.
            drawLine(Color.White.copy(alpha = 0.85f), Offset(skate.x - s * 0.2f, skate.y),
                Offset(skate.x + s * 0.5f, skate.y + s * 0.3f), 2.5f)
            // Blade holder and blade
            drawRoundRect(Color(0xFFF1F5F9), topLeft = Offset(skate.x - s * 0.7f, skate.y + s * 0.6f),
                size = Size(1.7f * s, s * 0.3f), cornerRadius = CornerRadius(2f))
            // The blade line lies at skate.y + 0.9s, below the 0.3s-tall holder that starts at the
            // sole, and is 2s long; the thin white line just above it adds shine.
            drawLine(Color(0xFFE2E8F0), Offset(skate.x - s * 0.9f, skate.y + s * 0.9f),
                Offset(skate.x + s * 1.1f, skate.y + s * 0.9f), 0.18f * s, StrokeCap.Round)
            drawLine(Color.White, Offset(skate.x - s * 0.5f, skate.y + 0.88f * s),
                Offset(skate.x + s * 0.5f, skate.y + 0.88f * s), 1.8f)
        }

        // --- PANTS ---
        val pantsPath = Path().apply {
            // Pants trapezoid from 0.4s below the pelvis down to 0.9s below the hips, flaring 0.6s
            // outside each hip; drawn after the legs so it covers the tops of the thighs.
            moveTo(j.pelvis.x - s * 1.1f, j.pelvis.y + s * 0.4f)
            lineTo(j.pelvis.x + s * 1.1f, j.pelvis.y + s * 0.4f)
            lineTo(j.rHip.x + s * 0.6f, j.rHip.y + s * 0.9f)
            lineTo(j.lHip.x - s * 0.6f, j.lHip.y + s * 0.9f)
            close()
        }
        drawPath(pantsPath, Color(0xFF0F172A))
        // Hip pads on the thigh tops, each 0.9s wide; the left starts 0.5s and the right 0.4s left
        // of its hip, so neither is centered on it.
        drawRoundRect(Color(0xFF1E293B), topLeft = Offset(j.lHip.x - s * 0.5f, j.lHip.y),
            size = Size(s * 0.9f, 0.85f * s), cornerRadius = CornerRadius(4f))
        drawRoundRect(Color(0xFF1E293B), topLeft = Offset(j.rHip.x - s * 0.4f, j.rHip.y),
            size = Size(s * 0.9f, 0.85f * s), cornerRadius = CornerRadius(4f))

        // --- JERSEY ---
        val jerseyPath = Path().apply {
            // Jersey trapezoid from 0.4s outside each shoulder down to 1.05s either side of the
            // pelvis at pelvis.y + 0.6s, drawn over the top of the pants.
            moveTo(j.lShoulder.x - s * 0.4f, j.lShoulder.y)
            lineTo(j.rShoulder.x + s * 0.4f, j.rShoulder.y)
            lineTo(j.pelvis.x + 1.05f * s, j.pelvis.y + s * 0.6f)
            lineTo(j.pelvis.x - 1.05f * s, j.pelvis.y + s * 0.6f)
            close()
        }
        // The gradient only varies the alpha (0.95, 1, 0.85) of one color from shoulder height to
        // the hem, so the lower part lets 15% of what lies beneath show through.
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
        // The right pad starts 0.6s left of its shoulder against 0.5s for the left; both gradients
        // put the white highlight 0.12s up and left of the shoulder point.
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
        drawLine(trimColor, Offset(j.pelvis.x - s * 1.0f, bandY),
            Offset(j.pelvis.x + s * 1.0f, bandY), s * 0.28f)
        drawLine(Color(0xFF0F172A), Offset(j.pelvis.x - s * 1.0f, bandY + 0.28f * s),
            Offset(j.pelvis.x + s * 1.0f, bandY + 0.28f * s), 0.16f * s)

        // A 0.48s trim disc covered by a 0.38s jersey disc leaves a trim ring 0.1s wide at the
        // pelvis.
        drawCircle(trimColor, radius = s * 0.48f, center = j.pelvis)
        drawCircle(jerseyColor, radius = s * 0.38f, center = j.pelvis)

        // --- ARMS + GLOVES ---
        for ((shoulder, elbow, hand) in listOf(
            Triple(j.lShoulder, j.lElbow, j.lHand),
            Triple(j.rShoulder, j.rElbow, j.rHand)
        )) {
            // Arms come after the jersey and shoulder pads so they lie over the torso; each is
            // upper arm, highlight, elbow pad, forearm, highlight, sleeve stripe, then glove.
            drawLine(jerseyColor, shoulder, elbow, s * 0.85f, StrokeCap.Round)
            drawLine(Color.White.copy(alpha = 0.22f), Offset(shoulder.x - 0.1f * s, shoulder.y),
                Offset(elbow.x - 0.1f * s, elbow.y), s * 0.22f, StrokeCap.Round)
            // Elbow pad
            drawCircle(Color(0xFF0F172A), radius = s * 0.48f, center = elbow)
            // The forearm is drawn over the elbow pad, so the 0.75s stroke partly covers the
            // 0.96s-wide pad.
            drawLine(jerseyColor, elbow, hand, s * 0.75f, StrokeCap.Round)
            drawLine(Color.White.copy(alpha = 0.2f), Offset(elbow.x - 0.08f * s, elbow.y),
                Offset(hand.x - 0.08f * s, hand.y), s * 0.2f, StrokeCap.Round)
            // Sleeve stripe
            val forearmMid = Offset((elbow.x + hand.x) * 0.5f, (elbow.y + hand.y) * 0.5f)
            // The sleeve stripe is a trim disc at the forearm midpoint, 0.84s across, slightly
            // wider than the forearm stroke.
            drawCircle(trimColor, radius = s * 0.42f, center = forearmMid)
            // Glove
            drawRoundRect(Color(0xFF0F172A), topLeft = Offset(hand.x - s * 0.4f, hand.y - s * 0.3f),
                size = Size(s * 0.8f, s * 0.6f), cornerRadius = CornerRadius(4f))
            // Glove layers: a dark 0.8s by 0.6s base, a jersey-colored cuff over its lower part,
            // then a light oval at the bottom.
            drawRoundRect(jerseyColor, topLeft = Offset(hand.x - 0.35f * s, hand.y - 0.1f * s),
                size = Size(s * 0.7f, 0.45f * s), cornerRadius = CornerRadius(3f))
            drawOval(Color(0xFFE2E8F0), topLeft = Offset(hand.x - s * 0.2f, hand.y + s * 0.15f),
                size = Size(0.45f * s, 0.35f * s))
        }

        // --- STICK ---
        if (hasStick && j.stickStart != Offset.Zero && j.stickEnd != Offset.Zero) {
            // The stick is drawn only if hasStick is true and neither end is exactly Offset.Zero,
            // so a pose whose hand lands exactly on the canvas origin would also skip it. The
            // gradient runs from light at stickStart to near-black at stickEnd.
            val bs = Brush.linearGradient(
                listOf(Color(0xFFE2E8F0), Color(0xFF1E293B), Color(0xFF020617)),
                start = j.stickStart, end = j.stickEnd,
            )
            drawLine(bs, j.stickStart, j.stickEnd, s * 0.25f, StrokeCap.Round)
            // Blade
            val heel = Offset(j.stickEnd.x + 1.4f * s, j.stickEnd.y - s * 0.2f)
            // The lower edge curves from the shaft end to the heel, a 0.45s vertical edge follows,
            // then the upper edge curves back to 0.45s above the shaft end, giving a blade about
            // 0.45s tall.
            val bp = Path().apply {
                moveTo(j.stickEnd.x, j.stickEnd.y)
                quadraticTo(j.stickEnd.x + s * 0.8f, j.stickEnd.y + 0.25f * s, heel.x, heel.y)
                lineTo(heel.x, heel.y - 0.45f * s)
                quadraticTo(j.stickEnd.x + s * 0.8f, j.stickEnd.y - 0.2f * s,
                    j.stickEnd.x, j.stickEnd.y - 0.45f * s)
                close()
            }
            // Filled white first, then outlined with a fixed 1.5 px dark stroke.
            drawPath(bp, Color.White)
            drawPath(bp, Color(0xFF0F172A), style = Stroke(1.5f))
        }

        // --- HEAD: face and helmet ---
        val faceS = if (pose == SkaterPose.VICTORY_CELLY) 0f else 0.8f
        // Shooting, tugging and deking poses pass true as isFierce, slanting the brows inward.
        val down = pose == SkaterPose.SLAPSHOT_WINDUP || pose == SkaterPose.SLAPSHOT_RELEASE ||
                pose == SkaterPose.HOOKING_TUG || pose == SkaterPose.DEKE_CROUCH
        // Falling and being dragged pass true as isShocked, giving taller eyes, raised brows and
        // an open mouth.
        val awkward = pose == SkaterPose.FALLING_SLIP || pose == SkaterPose.HOOKED_DRAG
        // Arguments are positional: center, radius = s, facingDirection, isFierce, isShocked; skin
        // and beard use the face function's defaults.
        drawRealisticHumanFace(j.head, s, faceS, down, awkward)
        // Drawn after the face at the same center and radius, so the shell covers the top of the
        // head; the visor, on by default, spans head.y - 0.22s to head.y + 0.53s and tints the
        // eyes at head.y - 0.12s.
        drawRealisticHockeyHelmet(
            j.head,
            s,
            helmetColor,
            facingDirection = if (pose == SkaterPose.VICTORY_CELLY) 0f else 0.8f,
        )
    }
}

// Here a hooking stick is drawn: its shaft, blade, hosel and scuff marks.
fun DrawScope.drawRealisticHookingStick(
    origin: Offset,
    handle: Offset,
    shaftColor: Color = Color(0xFFF59E0B),
    bladeColor: Color = Color(0xFFF8FAFC),
    flexTension: Float = 0f
) {
    // All geometry here is in fixed pixels: the shaft's lower end sits 22 px left of and 2 px
    // below handle, the blade is built around handle, and origin is the other end of the shaft.
    val shaft = Offset(handle.x - 22f, handle.y + 2f)

    // A white capsule 14 px thick from 18 px left of origin to 4 px right of it, with an 8.5 px
    // circle at its left end that widens that end slightly.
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

    // flexMid is the origin–shaft midpoint raised by flexTension * 20 px and serves as the curve's
    // control point; a quadratic reaches only halfway toward its control, so flexTension 0.5 lifts
    // the middle of the shaft by 5 px, 0 leaves it straight and negative values bend it downward.
    val flexMid = Offset(
        x = (origin.x + shaft.x) * 0.5f,
        y = (origin.y + shaft.y) * 0.5f - flexTension * 20f
    )
    val handlePath = Path().apply {
        moveTo(origin.x, origin.y)
        quadraticTo(flexMid.x, flexMid.y, shaft.x, shaft.y)
    }

    // The same curve is stroked three times, widest first: a 13 px translucent black shadow, a 9.5
    // px dark gradient from origin to shaft, then a 2.6 px center line in shaftColor.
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

    val topFibers = Path().apply {
        moveTo(origin.x, origin.y - 2.8f)
        quadraticTo(flexMid.x, flexMid.y - 2.8f, shaft.x, shaft.y - 2.8f)
    }
    drawPath(
        path = topFibers,
        color = Color.White.copy(alpha = 0.55f),
        style = Stroke(width = 1.6f, cap = StrokeCap.Round)
    )

    // Blade anchors relative to handle: bladeTop at (-20, +12), bladeMiddle at (+6, -14) and tip
    // at (+26, -40), so the blade rises up and to the right from the shaft end at (-22, +2).
    val bladeTop = Offset(handle.x - 20f, handle.y + 12f)
    val bladeMiddle = Offset(handle.x + 6f, handle.y - 14f)
    val tip = Offset(handle.x + 26f, handle.y - 40f)

    // The outline goes from the shaft end down to bladeTop, sweeps up past bladeMiddle to tip,
    // rounds the tip with a cubic ending 8 px left of and 15 px above it, then returns along the
    // upper edge to 2 px right of and 7 px above the shaft end.
    val bladePath = Path().apply {
        moveTo(shaft.x, shaft.y)
        quadraticTo(shaft.x - 3f, bladeTop.y - 2f, bladeTop.x, bladeTop.y)
        quadraticTo(bladeMiddle.x - 4f, bladeMiddle.y + 7f, tip.x, tip.y)
        cubicTo(tip.x + 8f, tip.y - 5f, tip.x + 2f, tip.y - 14f, tip.x - 8f, tip.y - 15f)
        quadraticTo(bladeMiddle.x - 12f, bladeMiddle.y - 8f, shaft.x + 2f, shaft.y - 7f)
        close()
    }

    // Translucent black fill laid under the gradient fill of the same path.
    drawPath(path = bladePath, color = Color.Black.copy(alpha = 0.45f))
    // The gradient runs along the blade from bladeTop to tip, bladeColor at the base fading to two
    // fixed greys.
    drawPath(
        path = bladePath,
        brush = Brush.linearGradient(
            colors = listOf(bladeColor, Color(0xFFE2E8F0), Color(0xFFCBD5E1)),
            start = bladeTop,
            end = tip
        )
    )

    // Four scuff strokes at t = 0.2, 0.4, 0.6 and 0.8 along bladeTop to tip: the offset from
    // bladeTop is (46 t, -52 t), so the first point is bladeTop + (9.2, -10.4), and each stroke
    // runs from (-7, -9) to (+8, +7) relative to its point.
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

    // Two parallel wear lines near the blade middle: a dark 4.2 px line from bladeMiddle + (-6,
    // +1) to bladeMiddle + (+10, -18), and a fainter 2 px one shifted 2 px left and 4 px down.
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

    // The outline is stroked after the scuffs and wear marks, so its 2.2 px edge covers whatever
    // part of them reaches the border.
    drawPath(
        path = bladePath,
        color = Color(0xFF0F172A),
        style = Stroke(width = 2.2f)
    )

    // Highlight along the upper edge, following the outline's last curve shifted 1 px down at its
    // start, control and end.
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
    // u is the goalie's unit, 20 px per unit of scale; at scale 1 the head center sits 68 px above
    // cy.
    val u = scale * 20f // base unit
    withTransform({
        // Mirror horizontally around the figure's center
        if (facingDirection < 0f) {
            // The pivot is the figure's center, so cx and cy stay valid after mirroring. The
            // default facingDirection of 1 and zero draw as laid out; only negative values draw
            // mirrored.
            scale(-1f, 1f, center)
        }
    }) {
        // Gear tints
        val maskBlack = Color(0xFF0F172A)
        val gearComponentWhite = Color(0xFFF8FAFC)
        val kneeDark = Color(0xFF1E293B)

        // Head
        val headCenter = Offset(cx, cy - 3.4f * u)
        // Positional arguments give radius 1.05u, facingDirection 0.2 (both ears shown) and
        // isFierce true; the face is painted first, so the torso and cage drawn next lie over it.
        drawRealisticHumanFace(headCenter, 1.05f * u, 0.2f, true)

        // Torso (V-cut chest protector)
        val torsoPath = Path().apply {
            // The protector starts beside the head, bulges up in a cubic whose middle is 1.1u
            // above headCenter, then narrows to a 1.1u-wide bottom edge 1.25u below headCenter.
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
        
        // Vertical gradient colorA, colorB, colorA from 1.4u above to 1.2u below headCenter, so
        // colorB bands the middle.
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
        // The cage is 1.5u by 1.1u, centered on the head from 0.55u above to 0.55u below its
        // center; the bars below are placed at fifths of these sizes.
        val cageHeight = 1.1f * u
        drawRoundRect(
            color = maskBlack,
            topLeft = Offset(cageLeft, cageTop),
            size = androidx.compose.ui.geometry.Size(cageWidth, cageHeight),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(6f, 6f)
        )
        // i runs from 1 to 4, giving four inner horizontal bars at 1/5 to 4/5 of the cage height;
        // with u = 20 the cage is 22 px tall and the bars are 4.4 px apart.
        for (i in 1 until 5) {
            val barY = cageTop + cageHeight / 5f * i
            drawLine(
                color = Color.White,
                start = Offset(cageLeft, barY),
                end = Offset(cageLeft + cageWidth, barY),
                strokeWidth = 2.2f
            )
        }
        // Four vertical bars at fifths of the width, likewise: with u = 20, every 6 px across the
        // 30 px cage.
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
        // Both knee caps sit 0.2u above legTop (headCenter.y + 0.75u, which is cy - 2.65u) over
        // the 4.4u-wide base sleeve: the left spans cx - 2.4u to cx - 1.1u and the right cx + 1.1u
        // to cx + 2.4u, each overhanging the sleeve by 0.2u.
        drawRoundRect(
            color = kneeDark,
            topLeft = Offset(cx + 1.1f * u, legTop - 0.2f * u),
            size = androidx.compose.ui.geometry.Size(1.3f * u, 1.2f * u),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(8f, 8f)
        )

        // ── Arms & Pose Specifics ──────────────────────────────────────────────────
        when (pose) {
            // Two white trapezoids stretch 3.1u to each side at cy + 0.8u, each 1.5u tall at the
            // center and 1.1u at its outer end, with a dark disc over the middle; this branch
            // replaces the standing pads.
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
                // Each trapezoid is filled white, then outlined with a 4 px colorA stroke; the
                // right one mirrors the left about cx.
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
            // Two pad rectangles at cy + 0.85u and cy + 0.05u; the upper one, drawn second, is
            // 0.2u shorter, starts 0.2u further right and covers the 0.05u overlap.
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
                // colorA outline over the white fill of the same rectangle.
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
                    // px centers each 1.3u-wide pad at cx ± 1.15u, so the pads span cx - 1.8u to
                    // cx - 0.5u and cx + 0.5u to cx + 1.8u, each from cy - 0.4u down 2.8u.
                    val py = cy - 0.4f * u
                    drawRoundRect(
                        color = gearComponentWhite,
                        topLeft = Offset(px, py),
                        size = androidx.compose.ui.geometry.Size(legWidth, 2.8f * u),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(10f, 10f)
                    )
                    // Leg depth
                    val ep = Path().apply {
                        // A colorA band slanting down across the pad: its left edge runs 0.5u to
                        // 1.1u below py, its right edge 1.2u to 1.8u below, and it is exactly
                        // legWidth wide.
                        moveTo(px, py + 0.5f * u)
                        lineTo(px + 1.3f * u, py + 1.2f * u)
                        lineTo(px + 1.3f * u, py + 1.8f * u)
                        lineTo(px, py + 1.1f * u)
                        close()
                    }
                    drawPath(ep, colorA)
                    // The outline is drawn last so the dark border frames the band's ends.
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
        // DESPERATION_STACK lifts the blocker from cy - 0.8u to cy - 1.9u and moves it 0.4u
        // further out, above the stacked pads.
        val by = if (pose == GoaliePose.DESPERATION_STACK) cy - 1.9f * u else cy - 0.8f * u
        // The blocker is three layers: a 1.1u white disc, a 4 px colorA ring at 1.0u, and a dark
        // 0.65u pocket centered 0.2u up and left.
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
        // The two tape lines cross at bx - 0.2u, by - 0.2u, the center of the pocket.
        drawLine(
            color = Color.White.copy(alpha = 0.9f),
            start = Offset(bx - 0.6f * u, by + 0.2f * u),
            end = Offset(bx + 0.2f * u, by - 0.6f * u),
            strokeWidth = 2.5f
        )
        
        // Stick (Stylized goalie stick held at the side/back)
        val stickBase = Offset(cx + 0.6f * u, cy + 0.8f * u)
        // Upright 0.7u by 2.4u stick paddle centered on stickBase at cx + 0.6u, cy + 0.8u; a brace
        // line then joins its top to gloveBase at cx + 2.2u, cy - 0.8u.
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

// Draws a hockey helmet: the shell, vents, ear holes, bumper line, chin strap and an
// optional visor. facingDirection shifts the front details sideways.
fun DrawScope.drawRealisticHockeyHelmet(
    center: Offset,
    radius: Float,
    shellColor: Color,
    visorColor: Color = Color(0xFF38BDF8),
    hasVisor: Boolean = true,
    facingDirection: Float = 1f,
    number: String? = null
) {
    val cx = center.x
    val cy = center.y
    // faceOffset moves the front details toward facingDirection: with radius 20 and facing 0.8 it
    // is 3.2 px. The shell's lower edge, bumper and strap use it at their control points, the
    // vents half of it and the visor 0.3 of it; the ear holes and dome highlight stay put.
    val faceOffset = radius * 0.2f * facingDirection

    // Shell
    val shell = Path().apply {
        // The dome is a cubic from cx - 1.05 radius to cx + 1.05 radius with both controls 1.35
        // radius up; its middle peaks about 1.01 radius above cy, below the gradient's start at cy
        // - 1.4 radius.
        moveTo(cx - radius * 1.05f, cy)
        cubicTo(
            cx - radius * 1.15f, cy - radius * 1.35f,
            cx + radius * 1.15f, cy - radius * 1.35f,
            cx + radius * 1.05f, cy
        )
        // The closing edge rises only to cy - 0.075 radius at its middle, since a quadratic goes
        // halfway toward its control.
        quadraticTo(cx + faceOffset, cy - radius * 0.15f, cx - radius * 1.05f, cy)
        close()
    }
    drawPath(
        path = shell,
        brush = Brush.verticalGradient(
            colors = listOf(
                shellColor.copy(alpha = 0.95f),
                shellColor,
                shellColor.copy(alpha = 0.8f)
            ),
            startY = cy - radius * 1.4f,
            endY = cy
        )
    )

    // Dome highlight
    drawArc(
        color = Color.White.copy(alpha = 0.5f),
        startAngle = 210f,
        sweepAngle = 75f,
        useCenter = false,
        topLeft = Offset(cx - radius * 0.95f, cy - radius * 1.3f),
        size = Size(radius * 1.9f, radius * 1.2f),
        style = Stroke(radius * 0.12f, cap = StrokeCap.Round)
    )

    // Dome outline
    drawPath(shell, Color.White.copy(alpha = 0.25f), style = Stroke(2.5f))

    // Ear holes
    drawOval(
        color = Color(0xFF0F172A),
        topLeft = Offset(cx - radius * 1.02f, cy - radius * 0.05f),
        size = Size(radius * 0.35f, radius * 0.65f),
        style = Stroke(3.5f)
    )
    // The ear holes are fixed at cx - 1.02 radius and cx + 0.68 radius and do not follow
    // faceOffset; each is a 0.35 by 0.65 radius ring starting 0.05 radius above cy, so most of it
    // hangs below the shell's lower edge.
    drawOval(
        color = Color(0xFF0F172A),
        topLeft = Offset(cx + radius * 0.68f, cy - radius * 0.05f),
        size = Size(radius * 0.35f, radius * 0.65f),
        style = Stroke(3.5f)
    )

    // Vents on the dome
    val ventY = cy - radius * 0.75f
    // Three dark vents at -0.45, 0 and 0.45 of 0.7 radius from center, that is ±0.315 radius, all
    // at cy - 0.75 radius.
    for (offset in listOf(-0.45f, 0f, 0.45f)) {
        // Half of faceOffset shifts every vent: radius 20 and facing 0.8 move them 1.6 px right.
        val ventX = cx + 0.7f * radius * offset + 0.5f * faceOffset
        drawRoundRect(
            color = Color(0xFF090D16),
            topLeft = Offset(
                ventX - radius * 0.12f,
                ventY - radius * 0.1f
            ),
            size = Size(radius * 0.24f, radius * 0.18f),
            cornerRadius = CornerRadius(3f, 3f)
        )
    }

    // Bumper
    val bumper = Path().apply {
        // The bumper runs just above the shell's lower edge: its ends are at cy - 0.1 radius and
        // its middle at cy - 0.225 radius.
        moveTo(cx - radius * 0.95f, cy - radius * 0.1f)
        quadraticTo(cx + faceOffset, cy - radius * 0.35f, cx + radius * 0.95f, cy - radius * 0.1f)
    }
    drawPath(bumper, Color.White.copy(alpha = 0.75f), style = Stroke(radius * 0.12f, cap = StrokeCap.Round))

    // Chin strap
    val strap = Path().apply {
        // The strap hangs from cy + 0.1 radius at both sides to a low point 0.625 radius below cy,
        // shifted sideways by half of faceOffset.
        moveTo(cx - radius * 0.85f, cy + radius * 0.1f)
        quadraticTo(cx + faceOffset, cy + radius * 1.15f, cx + radius * 0.85f, cy + radius * 0.1f)
    }
    drawPath(strap, Color(0xFF020617), style = Stroke(radius * 0.08f, cap = StrokeCap.Round))

    // Visor
    if (hasVisor) {
        // The visor spans cy - 0.22 radius to cy + 0.53 radius and is 1.85 radius wide; when the
        // radius matches the face's, as in the skater and referee, it lies over the eyes at cy -
        // 0.12 radius.
        val visorTop = cy - radius * 0.22f
        val visorWidth = radius * 1.85f
        val visorHeight = radius * 0.75f
        // Only 0.3 of faceOffset moves the visor: 0.96 px at radius 20 and facing 0.8.
        val visorLeft = cx - radius * 0.92f + faceOffset * 0.3f
        val visor = Path().apply {
            moveTo(visorLeft, visorTop)
            lineTo(visorLeft + visorWidth, visorTop)
            lineTo(visorLeft + visorWidth * 0.92f, visorTop + visorHeight)
            // The lower edge tapers in to 8% from each side and bows down toward 1.15 visorHeight,
            // reaching about 1.075 visorHeight at its middle.
            quadraticTo(cx + faceOffset, visorTop + visorHeight * 1.15f, visorLeft + visorWidth * 0.08f, visorTop + visorHeight)
            close()
        }
        // Alpha fades from 0.65 at the top to 0.25 at the bottom, so what lies beneath shows
        // through more toward the chin.
        drawPath(
            path = visor,
            brush = Brush.verticalGradient(
                listOf(visorColor.copy(alpha = 0.65f), visorColor.copy(alpha = 0.25f)),
                startY = visorTop,
                endY = visorTop + visorHeight
            )
        )
        // A diagonal glint from 18% to 65% across the visor, in a fixed 3 px stroke.
        drawLine(
            color = Color.White.copy(alpha = 0.75f),
            start = Offset(visorLeft + visorWidth * 0.18f, visorTop + visorHeight * 0.2f),
            end = Offset(visorLeft + visorWidth * 0.65f, visorTop + visorHeight * 0.85f),
            strokeWidth = 3f,
            cap = StrokeCap.Round
        )
    }
}

// Draws the referee figure: legs and boots, striped torso, arms with a pose-specific right arm,
// then the face and helmet.
fun DrawScope.drawRealisticReferee(
    position: Offset,
    scale: Float = 1.0f,
    pose: RefereePose = RefereePose.POINTING_BOX,
    facingDirection: Float = 1f
) {
    // Unlike the skater and goalie, this body is never mirrored: facingDirection reaches only the
    // face and helmet, so the POINTING_BOX arm always points toward +x.
    val sx = position.x
    val sy = position.y
    
    val centerPos = Offset(sx, sy)
    
    // u is 17 px per unit of scale; the positions below are offsets from position in units of u.
    val u = 17f * scale
    val headPos = Offset(centerPos.x, centerPos.y - 3.6f * u)
    // The torso top is 2.1u above position and the head center 3.6u above. The legs run from 1.3u
    // above position to 1.8u below, the boots span 1.6u to 2.0u below and the light rims sit at
    // 2.05u, so at scale 1 the figure reaches about 35 px below position.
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
    // The jersey box runs from position.y - 3.1u to position.y - 1.1u and is 2.3u wide, centered
    // on position.x; the head, drawn last and reaching down to about position.y - 2.6u, overlaps
    // its top.
    val bodyTop = torsoTop.y - 1f * u
    val bodyWidth = 2.3f * u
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
        // Each stripe is a tenth of the width and one starts every fifth, so dark and white
        // alternate equally from the left edge, leaving the rightmost band white: at u = 17
        // stripes are 3.91 px wide and start every 7.82 px. They are square-cornered rectangles
        // over the rounded base.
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
    // The orange disc sits at the midpoint of the left arm line (position.x - 1.35u, shoulderY +
    // 0.4u), not at its end; shoulderY is 2.7u above position.
    drawCircle(
        color = Color(0xFFEA580C),
        radius = 0.48f * u,
        center = Offset(centerPos.x - 1.35f * u, shoulderY + 0.4f * u)
    )
    
    // Right arm, shaped by the pose
    when (pose) {
        // The pointing arm reaches 1.7u out and rises 0.4u; its disc sits near the middle of that
        // line.
        RefereePose.POINTING_BOX -> {
            // Arm raised, pointing to the right
            drawLine(
                color = Color(0xFF0F172A),
                start = Offset(centerPos.x + 1.1f * u, shoulderY),
                end = Offset(centerPos.x + 2.8f * u, shoulderY - 0.4f * u),
                strokeWidth = 0.75f * u,
                cap = StrokeCap.Round
            )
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
            // A skin-colored hand oval at the end of the arm plus a 0.6u finger line at the arm
            // tip's height, from 3.1u to 3.7u right of center.
            drawLine(
                color = Color(0xFFFFDBAC),
                start = Offset(centerPos.x + 3.1f * u, shoulderY - 0.4f * u),
                end = Offset(centerPos.x + 3.7f * u, shoulderY - 0.4f * u),
                strokeWidth = 0.25f * u,
                cap = StrokeCap.Round
            )
        }
        // The hooking signal bends the right arm 0.5u out and 0.5u down, shorter than the hanging
        // arm; the disc again sits at its midpoint.
        RefereePose.HOOKING_SIGNAL -> {
            // Arm bent slightly down
            drawLine(
                color = Color(0xFF0F172A),
                start = Offset(centerPos.x + 1.1f * u, shoulderY),
                end = Offset(centerPos.x + 1.6f * u, shoulderY + 0.5f * u),
                strokeWidth = 0.75f * u,
                cap = StrokeCap.Round
            )
            drawCircle(
                color = Color(0xFFEA580C),
                radius = 0.48f * u,
                center = Offset(centerPos.x + 1.35f * u, shoulderY + 0.25f * u)
            )
        }
        else -> { // Arm hanging down, mirroring the left arm
            // The default arm mirrors the left arm exactly about position.x, including the disc at
            // its midpoint.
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
        radius = u * 0.95f,
        facingDirection = facingDirection
    )
    // Dark helmet
    drawRealisticHockeyHelmet(
        center = headPos,
        radius = u * 0.95f,
        shellColor = Color(0xFF020617),
        facingDirection = facingDirection
    )
}
