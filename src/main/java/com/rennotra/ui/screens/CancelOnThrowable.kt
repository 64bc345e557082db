/*
 * Cancels the wrapped CancellationSignal whenever invoked, ignoring the cause, including a null
 * one.
 */
package com.rennotra.ui.screens

import android.os.CancellationSignal

internal class CancelOnThrowable(
    private val cancellationSignal: CancellationSignal
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cancellationSignal.cancel()
    }
}
