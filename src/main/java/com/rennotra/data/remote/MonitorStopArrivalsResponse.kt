/*
 * Groups arrivals for one line and stop, with an etaAvailable flag and nullable updatedAt.
 */
package com.rennotra.data.remote

data class MonitorStopArrivalsResponse(
    val lineId: String,
    val stopId: String,
    val etaAvailable: Boolean,
    val updatedAt: String?,
    val arrivals: List<MonitorStopArrival>
)
