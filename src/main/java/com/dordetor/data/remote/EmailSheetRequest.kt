/*
 * Serializable request body with no properties, so kotlinx.serialization's Json encodes it as an
 * empty object {}.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
class EmailSheetRequest(
)
