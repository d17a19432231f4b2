/*
 * A serializable division id and name, each defaulting to empty when absent.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DivisionDto(val id: String = "", val name: String = "")
