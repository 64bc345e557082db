package com.rennotra.ui.screens

import android.location.Location
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Resumes with the current location, which may be null when none is available.
internal class LocationResultConsumer(
    private val continuation: CancellableContinuation<Location?>
) : Consumer<Location?> {
    override fun accept(location: Location?) {
        // Skips resuming once the continuation is cancelled or already resumed, since a second
        // resume throws.
        if (continuation.isActive) continuation.resume(location)
    }
}
