package com.dordetor.domain.engine

import com.dordetor.domain.model.Officials
import com.dordetor.domain.model.Signature
import com.dordetor.domain.model.TeamStaff
import com.dordetor.domain.model.ThreeStarsOfTheGame

/**
 * Everything on one game's score sheet, as projected by [StatsProjector].
 */
data class ScoreSheet(
    val box: BoxScore,
    val periods: List<PeriodRow>,
    val shootout: List<ShootoutPick>,
    val officials: Officials,
    val homeStaff: TeamStaff,
    val awayStaff: TeamStaff,
    val notes: String,
    val signatures: List<Signature>,
    val homeScore: Int,
    val awayScore: Int,
    val threeStars: ThreeStarsOfTheGame = ThreeStarsOfTheGame(),
)
