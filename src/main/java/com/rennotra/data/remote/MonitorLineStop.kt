/*
 * Holds one stop on a line: line identifiers, stop name, coordinates, direction, optional order
 * and color.
 */
package com.rennotra.data.remote

data class MonitorLineStop(
    val id: String,
    val lineId: String,
    val lineNumber: String,
    val lineName: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val direction: String,
    val order: Int?,
    val color: String
)
