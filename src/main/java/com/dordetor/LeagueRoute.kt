/*
 * Serializable singleton with no fields, so it encodes without any arguments.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable data object LeagueRoute
