package com.rennotra.data.model

// Represents a user's profile
data class User(
    val id: String,
    val name: String,
    val email: String,
    val avatarUrl: String? = null,
    val favoriteLines: List<String> = emptyList(),
)
