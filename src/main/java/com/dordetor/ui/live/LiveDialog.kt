/*
 * Enumerates the dialogs, sheets and panels the live screen can show, plus None for when none of
 * them is shown.
 */
package com.dordetor.ui.live

enum class LiveDialog {
    None,
    Goal,
    Penalty,
    Goalie,
    Shot,
    Faceoff,
    PenaltyShot,
    EventsSheet,
    EditGoal,
    EditPenalty,
    EditPeriod,
    EditClock,
    CommentaryFeed,
    RosterCheckIn,
    BatchEntry,
    CsvImportExport,
    CustomLayout,
    Analytics,
    Tutorials
}
