/*
 * Holds one alert's text, optional line number, category and read flag, which defaults to unread.
 */
package com.rennotra.data.model

data class Alert(
    val id: String,
    val title: String,
    val message: String,
    val lineNumber: String?,
    val type: AlertType,
    val timestamp: String,
    val isRead: Boolean = false
)
