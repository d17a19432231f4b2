/*
 * A serializable data object with no state; equality is by identity.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable data object LeagueSetupRoute
