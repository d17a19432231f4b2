package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each subtype's SerialName tags its encoded form, so renaming a tag breaks decoding of payloads
 * already encoded.
 */
@Serializable
sealed interface EventPayload {

    @Serializable
    @SerialName("set_birthday_wish")
    data class SetBirthdayWish(
        val birthdayWish: BirthdayWishConfig,
    ) : EventPayload

    @Serializable
    @SerialName("set_note")
    data class SetNote(val text: String) : EventPayload

    /**
     * Any official missing from the input decodes as an empty string.
     */
    @Serializable
    @SerialName("set_officials")
    data class SetOfficials(
        val referee: String = "",
        val linesman1: String = "",
        val linesman2: String = "",
        val scorekeeper: String = "",
    ) : EventPayload

}
