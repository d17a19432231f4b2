/*
 * Serializable navigation route with no arguments; one shared object instance.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable
data object AuthRoute
