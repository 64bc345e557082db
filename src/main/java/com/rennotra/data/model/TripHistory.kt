package com.rennotra.data.model

// Represents a recent trip the user has taken
data class TripHistory(
    val id: String,
    val lineNumber: String,
    val lineName: String,
    val date: String,
    val startStop: String,
    val endStop: String,
    val duration: String,
)
