package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface EventPayload {

    @Serializable
    @SerialName("reopen")
    data object Reopen : EventPayload

    @Serializable
    @SerialName("period_start")
    data class PeriodStart(val periodNumber: Int) : EventPayload

    @Serializable
    @SerialName("period_end")
    data class PeriodEnd(val periodNumber: Int) : EventPayload

    @Serializable
    @SerialName("penalty_expire")
    data class PenaltyExpire(val penaltyEventId: String) : EventPayload

    companion object
}
