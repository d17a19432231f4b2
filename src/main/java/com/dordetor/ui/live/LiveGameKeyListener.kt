/*
 * Maps hardware key presses on the live game screen to view model actions. Each action it takes is
 * preceded by a long-press haptic pulse. Every handler returns true when it acted and false when
 * it did nothing. Handlers read uiState at the moment of the press, so undo, redo, clock and save
 * checks all use the current dialog and flags.
 */
package com.dordetor.ui.live

import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.dordetor.HardwareKeyListener

/**
 * uiState is held as a State and read inside each handler rather than copied here, so a listener
 * built once keeps following later state changes.
 */
internal class LiveGameKeyListener(
    private val haptic: HapticFeedback,
    private val viewModel: LiveGameViewModel,
    private val uiState: State<LiveUiState>,
) : HardwareKeyListener {
    /**
     * Volume up toggles the clock even while a dialog is open, unlike onToggleClock, which acts
     * only when no dialog is shown.
     */
    override fun onVolumeUp(): Boolean {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.toggleClock()
        return true
    }

    override fun onVolumeDown(): Boolean {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.playManualPeriodBuzzer()
        return true
    }

    override fun onUndo(): Boolean {
        // When canUndo is false there is no haptic pulse and no call, and false is returned.
        if (uiState.value.canUndo) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            viewModel.undo()
            return true
        }
        return false
    }

    override fun onRedo(): Boolean {
        // Mirrors onUndo, gated by canRedo instead.
        if (uiState.value.canRedo) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            viewModel.redo()
            return true
        }
        return false
    }

    override fun onNewEvent(): Boolean {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.openBatchEntry()
        return true
    }

    override fun onQuickGoal(): Boolean {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The team comes from dialogTeam at press time, so the quick goal, penalty and shot keys
        // all open their dialog for that same team.
        viewModel.openGoal(uiState.value.dialogTeam)
        return true
    }

    override fun onQuickPenalty(): Boolean {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.openPenalty(uiState.value.dialogTeam)
        return true
    }

    override fun onQuickShot(): Boolean {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.openShot(uiState.value.dialogTeam)
        return true
    }

    override fun onToggleClock(): Boolean {
        // Any open dialog, including an edit dialog, blocks this key.
        if (uiState.value.dialog == LiveDialog.None) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            viewModel.toggleClock()
            return true
        }
        return false
    }

    override fun onSave(): Boolean {
        // The dialog is read once, so the branch matches a single snapshot. For example, with
        // EditPeriod open, confirmEditPeriod runs and true is returned. With None, or any kind not
        // listed, the result is false and there is no haptic pulse.
        val dialog = uiState.value.dialog
        return when (dialog) {
            LiveDialog.Goal -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.confirmGoal()
                true
            }
            LiveDialog.Penalty -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.confirmPenalty()
                true
            }
            LiveDialog.Shot -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.confirmShot()
                true
            }
            LiveDialog.Faceoff -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.confirmFaceoff()
                true
            }
            LiveDialog.EditGoal -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.confirmEditGoal()
                true
            }
            LiveDialog.EditPenalty -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.confirmEditPenalty()
                true
            }
            LiveDialog.EditPeriod -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.confirmEditPeriod()
                true
            }
            else -> false
        }
    }
}
