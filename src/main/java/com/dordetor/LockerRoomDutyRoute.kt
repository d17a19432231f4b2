/*
 * Serializable route with no arguments; a data object, so exactly one instance.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable
data object LockerRoomDutyRoute
