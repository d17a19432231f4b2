/*
 * Names two referee poses: pointing to the box and signalling hooking.
 */
package com.dordetor.ui.tv

enum class RefereePose {
    POINTING_BOX,
    HOOKING_SIGNAL
}
