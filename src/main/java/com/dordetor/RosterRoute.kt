/*
 * Serializable value holding one teamId string; two instances with the same teamId compare equal.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable
data class RosterRoute(val teamId: String)
