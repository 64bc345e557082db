/*
 * Pairs a fleet vehicle with the wall-clock millis at which it was cached.
 */
package com.rennotra.data.remote

data class CachedMonitorFleetVehicle(
    val vehicle: MonitorFleetVehicle,
    val cachedAtMillis: Long
)
