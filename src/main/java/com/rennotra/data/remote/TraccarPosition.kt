/*
 * One device position as parsed by TraccarClient.readPositions.
 */
package com.rennotra.data.remote

data class TraccarPosition(
    val deviceId: Long,
    val latitude: Double,
    val longitude: Double,
    val speedKmh: Double,
    val course: Double? = null,
    val fixTime: String
)
