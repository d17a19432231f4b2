/*
 * Immutable check-in state with attendance rows, optional status text, verify flag and player id.
 */
package com.dordetor.ui.cloud

import com.dordetor.data.remote.AttendanceDto

data class CheckInUiState(
    val rows: List<AttendanceDto> = emptyList(),
    val status: String? = null,
    val canVerify: Boolean = false,
    val playerId: String = "",
)
