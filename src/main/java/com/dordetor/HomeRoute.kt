/*
 * A serializable singleton with no properties, so it carries no arguments.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable data object HomeRoute
