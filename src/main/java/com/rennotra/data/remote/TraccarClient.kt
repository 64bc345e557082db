/*
 * Fetches GPS positions for one fixed device from a Traccar server over HTTP Basic auth and maps
 * the JSON array into TraccarPosition objects. Both suspend fetchers run on the IO dispatcher,
 * wrap every failure in a Result, and skip the network when isConfigured is false. Both go through
 * readPositions, which throws on non-2xx status and parses each element. fetchRecentPositions also
 * sends a time window, then dedupes and sorts.
 */
package com.rennotra.data.remote

import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object TraccarClient {
    /**
     * Applied separately to connect and read, so each phase can wait up to 8 seconds.
     */
    private const val TIMEOUT_MS = 8_000

    private const val TRACCAR_URL = "https://demo4.traccar.org"
    private const val TRACCAR_USER = ""
    private const val TRACCAR_PASS = "YOUR_TRACCAR_PASSWORD"
    private const val TRACCAR_DEVICE_ID = 17752L

    /**
     * Checks only that the URL and both credentials are non-blank and never contacts the server.
     */
    fun isConfigured(): Boolean {
        return TRACCAR_URL.isNotBlank() &&
            TRACCAR_USER.isNotBlank() &&
            TRACCAR_PASS.isNotBlank()
    }

    suspend fun fetchLatestPosition(): Result<TraccarPosition?> = withContext(Dispatchers.IO) {
        runCatching {
            if (!isConfigured()) return@runCatching null

            val endpoint = "${TRACCAR_URL.trimEnd('/')}/api/positions"
            // The parsed list is narrowed to the configured device; the first match is returned,
            // or null when none matches.
            readPositions(endpoint).firstOrNull { it.deviceId == TRACCAR_DEVICE_ID }
        }
    }

    suspend fun fetchRecentPositions(hoursBack: Long = 6): Result<List<TraccarPosition>> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (!isConfigured()) return@runCatching emptyList()

                val to = Instant.now()
                // With the default 6, a call at 12:00Z asks for 06:00Z to 12:00Z; the ISO instants
                // are URL-encoded because they contain colons.
                val from = to.minus(hoursBack, ChronoUnit.HOURS)
                val endpoint = buildString {
                    append("${TRACCAR_URL.trimEnd('/')}/api/positions")
                    append("?deviceId=$TRACCAR_DEVICE_ID")
                    append("&from=${encode(from.toString())}")
                    append("&to=${encode(to.toString())}")
                }
                // Duplicates share fix time and coordinates; fixTime is a String, so sorting is
                // lexical.
                readPositions(endpoint)
                    .filter { it.deviceId == TRACCAR_DEVICE_ID }
                    .distinctBy { "${it.fixTime}:${it.latitude}:${it.longitude}" }
                    .sortedBy { it.fixTime }
            }
        }

    internal fun readPositions(endpoint: String): List<TraccarPosition> {
        val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Authorization", basicAuthHeader())
        }

        try {
            val code = connection.responseCode
            // errorStream can be null, and then only the status code is reported.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                ?: error("Traccar respondio HTTP $code")
            val body = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }

            if (code !in 200..299) {
                error("Traccar respondio HTTP $code: $body")
            }

            val array = JSONArray(body)
            return (0 until array.length())
                .asSequence()
                .map { array.getJSONObject(it) }
                .map { json ->
                    TraccarPosition(
                        deviceId = json.optLong("deviceId"),
                        latitude = json.optDouble("latitude"),
                        longitude = json.optDouble("longitude"),
                        speedKmh = json.optDouble("speed") * 1.852,
                        course = json.optNullableDouble("course"),
                        fixTime = json.optString("fixTime")
                    )
                }
                .filter { it.latitude != 0.0 || it.longitude != 0.0 }
                .toList()
        } finally {
            connection.disconnect()
        }
    }

    private fun basicAuthHeader(): String {
        val credentials = "$TRACCAR_USER:$TRACCAR_PASS"
        val encoded = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return "Basic $encoded"
    }

    internal fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())

    /**
     * Returns null for an absent key, a JSON null, or a value optDouble turns into NaN.
     */
    private fun JSONObject.optNullableDouble(name: String): Double? {
        if (!has(name) || isNull(name)) return null
        return optDouble(name).takeIf { !it.isNaN() }
    }
}
