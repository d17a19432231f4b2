/*
 * Passes a LiveUiState to TvScoreboardContent, which draws the board, and holds no state of its
 * own. Every test flag, trigger count, penalty variant and completion callback is passed through
 * unchanged, so the caller owns when each test overlay shows and what happens when it completes.
 */
package com.dordetor.ui.tv

import androidx.compose.runtime.Composable
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.ui.live.LiveUiState

/**
 * Full-screen TV board of the game in [state], with the goal, penalty, intermission and birthday
 * overlays; each test overlay calls its callback when it ends. [overrideBirthdayWishConfig]
 * replaces the game's wish.
 */
@Composable
fun TvScoreboardScreen(
    state: LiveUiState,
    showTestGoal: Boolean = false,
    testGoalTriggerCount: Int = 0,
    showTestPenalty: Boolean = false,
    testPenaltyTriggerCount: Int = 0,
    testPenaltyVariant: Int = -1,
    showTestIntermission: Boolean = false,
    testIntermissionTriggerCount: Int = 0,
    showTestBirthdayWish: Boolean = false,
    testBirthdayTriggerCount: Int = 0,
    keepBirthdayWishLooping: Boolean = false,
    overrideBirthdayWishConfig: BirthdayWishConfig? = null,
    onTestGoalComplete: () -> Unit = {},
    onTestPenaltyComplete: () -> Unit = {},
    onTestBirthdayWishComplete: () -> Unit = {},
) {
    // The elvis uses the override when it is non-null and otherwise state.effectiveBirthdayWish,
    // so passing null keeps the game's own wish. The game, state and board all come from the same
    // LiveUiState.
    TvScoreboardContent(
        game = state.game,
        state = state.state,
        board = state.board,
        birthdayWish = overrideBirthdayWishConfig ?: state.effectiveBirthdayWish,
        showTestGoal = showTestGoal,
        testGoalTriggerCount = testGoalTriggerCount,
        showTestPenalty = showTestPenalty,
        testPenaltyTriggerCount = testPenaltyTriggerCount,
        testPenaltyVariant = testPenaltyVariant,
        showTestIntermission = showTestIntermission,
        testIntermissionTriggerCount = testIntermissionTriggerCount,
        showTestBirthdayWish = showTestBirthdayWish,
        testBirthdayTriggerCount = testBirthdayTriggerCount,
        keepBirthdayWishLooping = keepBirthdayWishLooping,
        onTestGoalComplete = onTestGoalComplete,
        onTestPenaltyComplete = onTestPenaltyComplete,
        onTestBirthdayWishComplete = onTestBirthdayWishComplete,
    )
}
