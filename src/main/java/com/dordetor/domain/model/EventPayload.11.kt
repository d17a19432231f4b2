package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface EventPayload {
    /**
     * The SerialName values are stored type tags; renaming one breaks decoding of saved events.
     */
    @Serializable
    @SerialName("signature")
    data class Sign(
        val role: SignatureRole,
        val name: String,
        val signedAtEpochMs: Long,
        val signatureData: String? = null
    ) : EventPayload

    @Serializable
    @SerialName("timeout")
    data class Timeout(val team: TeamSide) : EventPayload
}
