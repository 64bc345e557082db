/*
 * Holds one line's identifiers, name, color, active-bus count and status text.
 */
package com.rennotra.data.remote

data class MonitorPublicLine(
    val id: String,
    val number: String,
    val name: String,
    val color: String,
    val activeBuses: Int,
    val status: String
)
