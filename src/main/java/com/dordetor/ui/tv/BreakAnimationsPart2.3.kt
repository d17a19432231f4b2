package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dordetor.domain.model.TeamSide

// Pong composable used on the intermission screen: a score header above an animated canvas of pong nodes.
@Composable
fun TeamPongCanvas(awayName: String, homeName: String, awayColor: Color, homeColor: Color, progress: Float, pulse: Float, slotNum: Int, modifier: Modifier = Modifier) {
    // 13 collision nodes
    // Each node: t(0..1), x(0..1), y(0..1), side, isHp, isPaddle, isScoreNode
    val baseNodes = remember {
        listOf(
            PongNode( 0.00f, 0.50f, 0.50f, TeamSide.AWAY), // Start point
            PongNode( 0.10f, 0.93f, 0.24f, TeamSide.HOME, isHp = true),     // HP1 home
            PongNode( 0.18f, 0.54f, 0.07f, TeamSide.HOME, isPaddle = true), // Paddle home
            PongNode( 0.27f, 0.07f, 0.70f, TeamSide.AWAY, isHp = true),     // HP1 away
            PongNode( 0.36f, 0.58f, 0.93f, TeamSide.AWAY, isPaddle = true), // Paddle away
            PongNode( 0.44f, 0.93f, 0.40f, TeamSide.HOME, isHp = true),     // HP2 home
            PongNode( 0.55f, 0.07f, 0.18f, TeamSide.AWAY, isHp = true),     // HP2 away
            PongNode( 0.63f, 0.46f, 0.93f, TeamSide.AWAY, isPaddle = true), // Paddle away 2
            PongNode( 0.71f, 0.93f, 0.30f, TeamSide.HOME, isHp = true),     // HP3 home
            PongNode( 0.79f, 0.07f, 0.76f, TeamSide.AWAY, isHp = true),     // HP3 away
            PongNode( 0.84f, 0.52f, 0.07f, TeamSide.AWAY, isPaddle = true), // Paddle away 3
            PongNode( 0.89f, 0.985f, 0.82f, TeamSide.AWAY, isScoreNode = true), // Away SCORE
            PongNode( 1.00f, 0.985f, 0.82f, TeamSide.AWAY, isScoreNode = true)  // Score node
        )
    }

    // Mirror: if awayWins, ball goes LTR; else RTL (mirror X). Also flip vertical on some games.
    val awayWins   = slotNum % 2 != 0
    val flipVert   = slotNum % 3 == 0

    // Keyed on both flags so the mirrored list is rebuilt only when the slot changes either one.
    val nodes = remember(awayWins, flipVert) {
        baseNodes.map { n ->
            val mx = if (!awayWins) 1f - n.x else n.x
            val my = if (flipVert) 1f - n.y else n.y
            // When home wins, sides swap along with the X mirror, so each node keeps the team
            // whose side of the court it sits on.
            val actSide = if (awayWins) n.side else if (n.side == TeamSide.AWAY) TeamSide.HOME else TeamSide.AWAY
            n.copy(x = mx, y = my, side = actSide)
        }
    }
    // Matches the t of the first score node, so the new point shows in the header as the ball
    // reaches it.
    val isPt = progress >= 0.89f  // landing to score node now
    // Example: slotNum 3 is odd, so away wins; away gets 3/2 = 1, plus 1 once isPt, and home gets
    // (3-1)/2 = 1.
    val awayPts = slotNum / 2 + (if (awayWins && isPt) 1 else 0)
    // At slotNum 0, (0-1)/2 truncates toward zero to 0, not -1.
    val homePts = (slotNum - 1) / 2 + (if (!awayWins && isPt) 1 else 0)
    Column(modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        // Names are cut to 8 characters to keep the score line short.
        val aU = awayName.take(8).uppercase()
        val hU = homeName.take(8).uppercase()
        BreakStageHeader("🏓 INTERMISSION PONG!!!", awayColor, "$aU $awayPts  VS  $homePts $hU", homeColor)
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            teamPongCanvasDraw(awayColor, homeColor, progress, awayWins, pulse, nodes, this)
        }
    }
}
