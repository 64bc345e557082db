/*
 * Holds one fleet vehicle's position and line data as parsed from JSON; course is null when absent
 * or non-numeric.
 */
package com.rennotra.data.remote

data class MonitorFleetVehicle(
    val deviceId: Long,
    val internalNumber: String,
    val label: String,
    val line: String,
    val assignedLineId: String,
    val assignedLineName: String,
    val color: String,
    val latitude: Double,
    val longitude: Double,
    val speedKmh: Double,
    val course: Double? = null,
    val fixTime: String
)
