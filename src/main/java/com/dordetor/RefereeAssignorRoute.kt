/*
 * Serializable singleton with no arguments; kotlinx.serialization generates its serializer, which
 * encodes no fields.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable
data object RefereeAssignorRoute
