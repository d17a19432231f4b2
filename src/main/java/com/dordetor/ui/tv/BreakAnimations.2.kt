package com.dordetor.ui.tv

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Draws the break animation that matches the given show type.
@Composable
fun BreakShowStageContent(
    show: BreakShow,
    awayName: String,
    homeName: String,
    awayScore: Int,
    homeScore: Int,
    awaySog: Int,
    homeSog: Int,
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    turnNum: Int,
    modifier: Modifier = Modifier,
) {
    when (show) {
        // NONE draws the pong animation too, so the stage is never left blank.
        BreakShow.PONG, BreakShow.NONE -> TeamPongCanvas(awayName, homeName, awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.SHOOTOUT_DUEL -> ShootoutCanvas(awayColor, homeColor, progress, pulse, turnNum, modifier)
        // Even turns use the away color and odd turns the home color; a negative odd turnNum gives
        // -1, which is not 0, so it also gets the home color.
        BreakShow.SLAPSHOT_RIPPER -> HockeyGoalAnimationCanvas(0, progress, pulse, if (turnNum % 2 == 0) awayColor else homeColor, modifier)
        BreakShow.ZAMBONI_DRAG -> ZamDragCanvas(awayName, homeName, awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.GLASS_SHATTER -> HardShotCanvas(awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.NOISE_METER -> NoiseMeterCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.TSHIRT_BLAST -> TshirtCamCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.CHUCK_A_PUCK -> ChuckPuckCanvas(awayName, homeName, awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.PUCK_SHUFFLE -> PuckShuffleCanvas(awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.SNACK_RACE -> SnackRaceCanvas(progress, pulse, turnNum, modifier)
        BreakShow.BLIMP_DROP -> BlimpDropCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.DANCE_CAM -> DanceCamCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.ICE_CLEANING -> IceCleanCanvas(progress, pulse, modifier)
        BreakShow.ICE_CURLING -> IceCurlingCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.MASCOT_SCRIM -> MascotScrimCanvas(awayColor, homeColor, progress, pulse, modifier)
        // This is the only show that receives the scores and shots-on-goal counts.
        BreakShow.STAT_SHOWDOWN -> StatShowCanvas(awayName, homeName, awayScore, homeScore, awaySog, homeSog, awayColor, homeColor, progress, pulse, modifier)
    }
}

@Composable
private fun BreakShowRotatorCard(
    show: BreakShow,
    awayName: String,
    homeName: String,
    awayScore: Int,
    homeScore: Int,
    awaySog: Int,
    homeSog: Int,
    awayColor: Color,
    homeColor: Color,
    turnNum: Int,
    progressProvider: () -> Float,
    pulseProvider: () -> Float,
) {
    // The providers are called here, so any state they read is read in this card's scope, and a
    // change to it recomposes this card rather than the caller.
    BreakShowStageContent(
        show = show,
        awayName = awayName,
        homeName = homeName,
        awayScore = awayScore,
        homeScore = homeScore,
        awaySog = awaySog,
        homeSog = homeSog,
        awayColor = awayColor,
        homeColor = homeColor,
        progress = progressProvider(),
        pulse = pulseProvider(),
        turnNum = turnNum,
        modifier = Modifier.fillMaxSize(),
    )
}
