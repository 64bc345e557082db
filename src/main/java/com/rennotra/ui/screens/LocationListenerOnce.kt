/*
 * Bridges a LocationManager listener to a coroutine continuation: the first onLocationChanged
 * resumes it and unregisters the listener, while status and provider callbacks do nothing.
 */
package com.rennotra.ui.screens

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Delivers the first location update, then unregisters itself.
class LocationListenerOnce(
    private val continuation: CancellableContinuation<Location>,
    private val locationManager: LocationManager
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // The isActive check skips a continuation that was already cancelled or resumed, so a
        // second update does not resume it again.
        if (continuation.isActive) continuation.resume(location)
        // Runs even when the continuation is no longer active, so a late update still unregisters.
        locationManager.removeUpdates(this)
    }

    @Deprecated("Deprecated in Android SDK")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

    override fun onProviderEnabled(provider: String) = Unit

    override fun onProviderDisabled(provider: String) = Unit
}
