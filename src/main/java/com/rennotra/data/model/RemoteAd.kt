/*
 * Carries one ad's text, image URL, button label, destination, placement and display duration in
 * seconds.
 */
package com.rennotra.data.model

data class RemoteAd(
    val id: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    val buttonText: String,
    val destinationType: String,
    val destinationUrl: String,
    val placement: String,
    val durationSeconds: Int,
)
