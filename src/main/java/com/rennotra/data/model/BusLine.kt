/*
 * Describes one bus line or route variant; both map URLs and the favorite flag have defaults when
 * omitted.
 */
package com.rennotra.data.model

data class BusLine(
    val id: String,
    val number: String,
    val name: String,
    val color: String,
    val status: LineStatus,
    val frequency: String,
    val routeStart: String,
    val routeEnd: String,
    val activeBuses: Int,
    val mapUrl: String = "",
    val kmlUrl: String = "",
    val isFavorite: Boolean = false
)
