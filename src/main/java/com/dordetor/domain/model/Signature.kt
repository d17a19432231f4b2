/*
 * Serializable record of one signature: signer role, name, epoch-millisecond time and optional
 * data.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Signature(
    val role: SignatureRole,
    val name: String,
    val signedAtEpochMs: Long,
    val signatureData: String? = null
)
