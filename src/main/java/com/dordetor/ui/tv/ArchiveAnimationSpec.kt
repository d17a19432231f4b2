/*
 * Describes archive animation entries as a closed set of four subclasses that share one set of
 * properties. Each subclass fixes some of those properties: the category, the source file name and
 * an id pattern, plus the duration except for break shows. It fills the rest from its constructor
 * arguments or from the BreakShow or PenaltyAnimationType value it wraps. Only break shows let the
 * caller override the category. Because the class is sealed, a when over its subtypes can be
 * exhaustive.
 */
package com.dordetor.ui.tv

import androidx.compose.ui.graphics.Color

sealed class ArchiveAnimationSpec(
    val id: String,
    val archiveNumber: Int,
    val category: ArchiveAnimationCategory,
    val title: String,
    val subtitle: String,
    val durationSeconds: Float,
    val sourceFile: String,
    val canvasLayersSummary: String,
    val accentColor: Color
) {
    /**
     * id joins show.name with archiveNumber, so one show can appear under several numbers. The
     * title comes from show.title, and the duration defaults to 15 seconds.
     */
    class BreakShowItem(
        archiveNumber: Int,
        val show: BreakShow,
        subtitle: String,
        canvasLayersSummary: String,
        accentColor: Color,
        category: ArchiveAnimationCategory = ArchiveAnimationCategory.BREAK_SHOW,
        durationSeconds: Float = 15f
    ) : ArchiveAnimationSpec(
        id = "BREAK_${show.name}_$archiveNumber",
        archiveNumber = archiveNumber,
        category = category,
        title = show.title,
        subtitle = subtitle,
        durationSeconds = durationSeconds,
        sourceFile = "BreakAnimations.kt",
        canvasLayersSummary = canvasLayersSummary,
        accentColor = accentColor
    )

    /**
     * id is built from variant alone, not archiveNumber, so two items with the same variant share
     * an id. Duration is fixed at 5 seconds.
     */
    class GoalCelebrationItem(
        archiveNumber: Int,
        val variant: Int,
        title: String,
        subtitle: String,
        canvasLayersSummary: String,
        accentColor: Color
    ) : ArchiveAnimationSpec(
        id = "GOAL_VARIANT_$variant",
        archiveNumber = archiveNumber,
        category = ArchiveAnimationCategory.GOAL_CELEBRATION,
        title = title,
        subtitle = subtitle,
        durationSeconds = 5f,
        sourceFile = "TvScoreboardPresentation.kt",
        canvasLayersSummary = canvasLayersSummary,
        accentColor = accentColor
    )

    /**
     * Uses the same GOAL_CELEBRATION category as goal items but runs 8 seconds, and its id uses
     * archiveNumber.
     */
    class BirthdayWishItem(
        archiveNumber: Int,
        title: String,
        subtitle: String,
        canvasLayersSummary: String,
        accentColor: Color
    ) : ArchiveAnimationSpec(
        id = "BIRTHDAY_WISH_$archiveNumber",
        archiveNumber = archiveNumber,
        category = ArchiveAnimationCategory.GOAL_CELEBRATION,
        title = title,
        subtitle = subtitle,
        durationSeconds = 8f,
        sourceFile = "TvScoreboardPresentation.kt",
        canvasLayersSummary = canvasLayersSummary,
        accentColor = accentColor
    )

    /**
     * Title and subtitle come from penaltyType, and the accent colour is fixed to the same value
     * as PENALTY_CALL's badge colour. id uses only the type's name, not archiveNumber.
     */
    class PenaltyCallItem(
        archiveNumber: Int,
        val penaltyType: PenaltyAnimationType,
        canvasLayersSummary: String
    ) : ArchiveAnimationSpec(
        id = "PENALTY_${penaltyType.name}",
        archiveNumber = archiveNumber,
        category = ArchiveAnimationCategory.PENALTY_CALL,
        title = penaltyType.headline,
        subtitle = penaltyType.subtitle,
        durationSeconds = 5f,
        sourceFile = "TvScoreboardPresentation.kt",
        canvasLayersSummary = canvasLayersSummary,
        accentColor = Color(0xFFE3B341)
    )
}
