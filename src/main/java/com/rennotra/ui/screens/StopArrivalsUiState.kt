/*
 * Sealed set of states for stop arrivals: only Success carries a response and only Error a
 * message, so a when over it can skip else.
 */
package com.rennotra.ui.screens

import com.rennotra.data.remote.MonitorStopArrivalsResponse

internal sealed interface StopArrivalsUiState {
    data object Idle : StopArrivalsUiState
    data object Loading : StopArrivalsUiState
    data class Success(val response: MonitorStopArrivalsResponse) : StopArrivalsUiState
    data object Empty : StopArrivalsUiState
    data object RateLimited : StopArrivalsUiState
    data class Error(val message: String) : StopArrivalsUiState
}
