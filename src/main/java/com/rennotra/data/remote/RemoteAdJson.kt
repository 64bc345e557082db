/*
 * Maps a RemoteAd to and from an org.json JSONObject, using one flat key per field. toRemoteAd
 * falls back to defaults for absent keys, while toJson writes all nine keys.
 */
package com.rennotra.data.remote

import com.rennotra.data.model.RemoteAd
import org.json.JSONObject

/**
 * Missing string fields become empty strings. durationSeconds defaults to 8 and is clamped to
 * 4..60, so 2 becomes 4 and 90 becomes 60.
 */
internal fun JSONObject.toRemoteAd() = RemoteAd(
    id = optString("id"),
    title = optString("title"),
    subtitle = optString("subtitle"),
    imageUrl = optString("imageUrl"),
    buttonText = optString("buttonText"),
    destinationType = optString("destinationType"),
    destinationUrl = optString("destinationUrl"),
    placement = optString("placement"),
    durationSeconds = optInt("durationSeconds", 8).coerceIn(4, 60)
)

/**
 * Writes the same keys toRemoteAd reads, so cached ads round-trip unchanged.
 */
internal fun RemoteAd.toJson(): JSONObject = JSONObject().apply {
    // Every put goes into the fresh JSONObject created by apply, so the returned object holds
    // these nine keys and nothing else.
    put("id", id)
    put("title", title)
    put("subtitle", subtitle)
    put("imageUrl", imageUrl)
    put("buttonText", buttonText)
    put("destinationType", destinationType)
    put("destinationUrl", destinationUrl)
    put("placement", placement)
    put("durationSeconds", durationSeconds)
}
