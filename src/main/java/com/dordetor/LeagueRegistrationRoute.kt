/*
 * Property-free serializable singleton; every reference is the one shared instance.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable data object LeagueRegistrationRoute
