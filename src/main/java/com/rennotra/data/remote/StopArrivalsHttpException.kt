/*
 * An exception that carries an HTTP status code, and its message embeds that same code.
 */
package com.rennotra.data.remote

class StopArrivalsHttpException(
    val statusCode: Int
) : Exception("Monitor respondio HTTP $statusCode")
