/*
 * Unregisters the given one-shot listener from the LocationManager whenever invoked, whatever the
 * cause, null included.
 */
package com.rennotra.ui.screens

import android.location.LocationManager

internal class RemoveLocationUpdates(
    private val locationManager: LocationManager,
    private val listener: LocationListenerOnce
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        locationManager.removeUpdates(listener)
    }
}
