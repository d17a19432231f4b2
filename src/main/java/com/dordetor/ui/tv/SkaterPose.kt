/*
 * Names eight skater poses; the goal scene picks four of them by progress.
 */
package com.dordetor.ui.tv

enum class SkaterPose {
    SKATING_STRIDE,
    DEKE_CROUCH,
    SLAPSHOT_WINDUP,
    SLAPSHOT_RELEASE,
    VICTORY_CELLY,
    HOOKING_TUG,
    HOOKED_DRAG,
    FALLING_SLIP
}
