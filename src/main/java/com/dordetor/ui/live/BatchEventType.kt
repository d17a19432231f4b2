/*
 * Lists the event kinds a batch draft can take, each with a display label.
 */
package com.dordetor.ui.live

enum class BatchEventType(val label: String) {
    GOAL("Goal 🚨"),
    PENALTY("Penalty ⏳"),
    SHOT("Shot 🎯"),
    FACEOFF("Faceoff 🏒"),
}
