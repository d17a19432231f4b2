/*
 * Names four goalie poses; no data is attached to any of them.
 */
package com.dordetor.ui.tv

enum class GoaliePose {
    READY_CROUCH,
    BUTTERFLY_SLIDE,
    DESPERATION_STACK,
    STAND_UP
}
