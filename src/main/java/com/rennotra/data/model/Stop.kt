package com.rennotra.data.model

// Represents a bus stop / station
data class Stop(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val lines: List<String>, // Lines that stop here
)
