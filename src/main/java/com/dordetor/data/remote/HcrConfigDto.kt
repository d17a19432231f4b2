/*
 * Holds remote service connection settings as a serializable value class.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits any key still succeeds.
 */
@Serializable
data class HcrConfigDto(
  val baseUrl: String = "https://api.spordle.com/hcr/v3",
  val associationId: String = "HC-MHA-1001",
  val seasonId: String = "2026-2027",
  val clientId: String = "YOUR_CLIENT_ID",
  val hasApiKey: Boolean = false,
  val sandboxMode: Boolean = true,
)
