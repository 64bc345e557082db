/*
 * Holds a stop together with its distance in meters.
 */
package com.rennotra.ui.screens

import com.rennotra.data.remote.MonitorLineStop

internal data class NearbyStop(
    val stop: MonitorLineStop,
    val distanceMeters: Double
)
