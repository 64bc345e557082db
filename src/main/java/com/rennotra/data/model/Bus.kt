/*
 * Snapshot of one bus: its position, speed, optional heading, next stop, ETA, occupancy and
 * status.
 */
package com.rennotra.data.model

/**
 * Course, deviceId and fixTime default to null, so callers may leave them out.
 */
data class Bus(
    val id: String,
    val lineId: String,
    val lineNumber: String,
    val latitude: Double,
    val longitude: Double,
    val speed: Double,
    val course: Double? = null,
    val direction: String,
    val nextStop: String,
    val etaMinutes: Int,
    val occupancy: OccupancyLevel,
    val status: BusStatus,
    val deviceId: Long? = null,
    val fixTime: String? = null,
)
