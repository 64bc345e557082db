/*
 * One arrival entry: internal number, direction, status, minutes of ETA and remaining meters.
 */
package com.rennotra.data.remote

data class MonitorStopArrival(
    val internalNumber: String,
    val direction: String,
    val status: String,
    val etaMinutes: Int,
    val distanceRemainingMeters: Double
)
