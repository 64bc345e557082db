/*
 * Talks to the monitor backend's public JSON endpoints for fleet vehicles, lines, line stops and
 * stop arrivals, and keeps one vehicle in shared preferences as an offline cache. The four
 * endpoint fetches each switch to the IO dispatcher and open a GET connection with 8 second
 * timeouts. Each then reads the full body, fails on non-2xx codes, maps a JSON array into data
 * classes, disconnects in a finally block and wraps the outcome in Result. fetchCurrentVehicle
 * builds on fetchFleetVehicles. saveCachedVehicle and readCachedVehicle write and read the same
 * JSON keys the fleet parser uses, plus a timestamp.
 */
package com.rennotra.data.remote

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object MonitorFleetClient {
    private const val BASE_URL = "https://monitor.example"
    /**
     * Preference file and keys shared by saveCachedVehicle and readCachedVehicle; changing one
     * side without the other makes the cache unreadable.
     */
    private const val CACHE_PREFS = "monitor_fleet_cache"
    private const val CACHE_VEHICLE = "vehicle"
    private const val CACHE_TIME = "cachedAtMillis"

    /**
     * The fetch methods check this first: when it is false, the list fetches return empty lists,
     * fetchCurrentVehicle returns null and fetchStopArrivals fails.
     */
    fun isConfigured(): Boolean = BASE_URL.isNotBlank()

    /**
     * Fetches the whole fleet and picks the first vehicle whose deviceId matches. The result is
     * null when the client is unconfigured, when the id is zero or negative, or when no vehicle
     * matches. A failed fleet fetch is rethrown by getOrThrow and so becomes this call's failure.
     */
    suspend fun fetchCurrentVehicle(deviceId: Long = 17752L): Result<MonitorFleetVehicle?> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (!isConfigured() || deviceId <= 0L) return@runCatching null
                fetchFleetVehicles().getOrThrow().firstOrNull { vehicle -> vehicle.deviceId == deviceId }
            }
        }

    suspend fun fetchFleetVehicles(): Result<List<MonitorFleetVehicle>> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (!isConfigured()) return@runCatching emptyList()

                // trimEnd keeps a trailing slash on the base URL from producing a double slash.
                val url = BASE_URL.trimEnd('/') + "/api/public/fleet"
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = 8000
                    readTimeout = 8000
                    setRequestProperty("Accept", "application/json")
                }

                try {
                    val code = connection.responseCode
                    // The elvis binds only to the error branch: a non-2xx response with no error
                    // stream fails at once with just the code.
                    val body = (if (code in 200..299) connection.inputStream else connection.errorStream
                        ?: throw IllegalStateException("Monitor respondio HTTP $code"))
                        .bufferedReader()
                        .use { reader -> reader.readText() }

                    // A failure message includes at most 160 characters of the error body.
                    if (code !in 200..299) {
                        throw IllegalStateException("Monitor respondio HTTP $code: ${body.take(160)}")
                    }

                    // A body without a vehicles array gives an empty list; a body that is not a
                    // JSON object throws and fails the Result.
                    val vehicles = JSONObject(body).optJSONArray("vehicles") ?: return@runCatching emptyList()
                    (0 until vehicles.length()).map { index ->
                        val vehicle = vehicles.getJSONObject(index)
                        // getJSONObject throws on a non-object element, which fails the whole
                        // list. Missing fields fall back to org.json defaults: 0 for deviceId, an
                        // empty string for text and NaN for the doubles; only course becomes null.
                        MonitorFleetVehicle(
                            deviceId = vehicle.optLong("deviceId"),
                            internalNumber = vehicle.optString("internalNumber"),
                            label = vehicle.optString("label"),
                            line = vehicle.optString("line"),
                            assignedLineId = vehicle.optString("assignedLineId"),
                            assignedLineName = vehicle.optString("assignedLineName"),
                            color = vehicle.optString("color", ""),
                            latitude = vehicle.optDouble("latitude"),
                            longitude = vehicle.optDouble("longitude"),
                            speedKmh = vehicle.optDouble("speedKmh"),
                            course = vehicle.optNullableDouble("course"),
                            fixTime = vehicle.optString("fixTime")
                        )
                    }
                } finally {
                    connection.disconnect()
                }
            }
        }

    suspend fun fetchPublicLines(): Result<List<MonitorPublicLine>> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (!isConfigured()) return@runCatching emptyList()

                val url = BASE_URL.trimEnd('/') + "/api/public/lines"
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = 8000
                    readTimeout = 8000
                    setRequestProperty("Accept", "application/json")
                }

                try {
                    val code = connection.responseCode
                    val body = (if (code in 200..299) connection.inputStream else connection.errorStream
                        ?: throw IllegalStateException("Monitor respondio HTTP $code"))
                        .bufferedReader()
                        .use { reader -> reader.readText() }

                    if (code !in 200..299) {
                        throw IllegalStateException("Monitor respondio HTTP $code: ${body.take(160)}")
                    }

                    // Same request and error handling as the fleet call; a missing lines array
                    // gives an empty list, and a missing activeBuses reads as 0.
                    val lines = JSONObject(body).optJSONArray("lines") ?: return@runCatching emptyList()
                    (0 until lines.length()).map { index ->
                        val line = lines.getJSONObject(index)
                        MonitorPublicLine(
                            id = line.optString("id"),
                            number = line.optString("number"),
                            name = line.optString("name"),
                            color = line.optString("color", ""),
                            activeBuses = line.optInt("activeBuses"),
                            status = line.optString("status")
                        )
                    }
                } finally {
                    connection.disconnect()
                }
            }
        }

    suspend fun fetchLineStops(lineId: String? = null): Result<List<MonitorLineStop>> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (!isConfigured()) return@runCatching emptyList()

                // The filter is added only for a non-blank id, which is trimmed and URL-encoded,
                // e.g. " 12 A " becomes "?lineId=12+A"; a null or blank id requests the endpoint
                // with no query.
                val query = lineId
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { "?lineId=${URLEncoder.encode(it, "UTF-8")}" }
                    .orEmpty()
                val url = BASE_URL.trimEnd('/') + "/api/public/line-stops$query"
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = 8000
                    readTimeout = 8000
                    setRequestProperty("Accept", "application/json")
                }

                try {
                    val code = connection.responseCode
                    val body = (if (code in 200..299) connection.inputStream else connection.errorStream
                        ?: throw IllegalStateException("Monitor respondio HTTP $code"))
                        .bufferedReader()
                        .use { reader -> reader.readText() }

                    if (code !in 200..299) {
                        throw IllegalStateException("Monitor respondio HTTP $code: ${body.take(160)}")
                    }

                    val stops = JSONObject(body).optJSONArray("stops") ?: return@runCatching emptyList()
                    (0 until stops.length()).map { index ->
                        val stop = stops.getJSONObject(index)
                        // A missing direction falls back to "ambos" and a missing color to an
                        // empty string. order is null when the key is absent or JSON null;
                        // otherwise optInt is used, which gives 0 for a non-numeric value.
                        MonitorLineStop(
                            id = stop.optString("id"),
                            lineId = stop.optString("lineId"),
                            lineNumber = stop.optString("lineNumber"),
                            lineName = stop.optString("lineName"),
                            name = stop.optString("name"),
                            latitude = stop.optDouble("latitude"),
                            longitude = stop.optDouble("longitude"),
                            direction = stop.optString("direction", "ambos"),
                            order = stop.takeIf { it.has("order") && !it.isNull("order") }?.optInt("order"),
                            color = stop.optString("color", "")
                        )
                    }
                } finally {
                    connection.disconnect()
                }
            }
        }

    suspend fun fetchStopArrivals(
        lineId: String,
        stopId: String
    ): Result<MonitorStopArrivalsResponse> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Unlike the list fetches, an unconfigured client fails here instead of returning
                // an empty result.
                if (!isConfigured()) throw IllegalStateException("Monitor no configurado")

                // Both ids are URL-encoded and always sent, giving "?lineId=...&stopId=...".
                val query = listOf(
                    "lineId=${URLEncoder.encode(lineId, "UTF-8")}",
                    "stopId=${URLEncoder.encode(stopId, "UTF-8")}"
                ).joinToString("&")
                val url = BASE_URL.trimEnd('/') + "/api/public/stop-arrivals?$query"
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = 8000
                    readTimeout = 8000
                    setRequestProperty("Accept", "application/json")
                }

                try {
                    val code = connection.responseCode
                    val body = (if (code in 200..299) connection.inputStream else connection.errorStream
                        ?: throw IllegalStateException("Monitor respondio HTTP $code"))
                        .bufferedReader()
                        .use { reader -> reader.readText() }

                    if (code !in 200..299) {
                        // A non-2xx response fails with StopArrivalsHttpException carrying the
                        // status code, without the body excerpt the other fetches include.
                        throw StopArrivalsHttpException(code)
                    }

                    val root = JSONObject(body)
                    val arrivalsJson = root.optJSONArray("arrivals")
                    // A missing arrivals array is an empty list. Elements that are not objects are
                    // skipped by optJSONObject with mapNotNull instead of failing the call. A
                    // missing etaMinutes reads as 0 and a missing distance as NaN.
                    val arrivals = if (arrivalsJson == null) {
                        emptyList()
                    } else {
                        (0 until arrivalsJson.length()).mapNotNull { index ->
                            arrivalsJson.optJSONObject(index)?.let { item ->
                                MonitorStopArrival(
                                    internalNumber = item.optString("internalNumber"),
                                    direction = item.optString("direction"),
                                    status = item.optString("status"),
                                    etaMinutes = item.optInt("etaMinutes"),
                                    distanceRemainingMeters = item.optDouble("distanceRemainingMeters")
                                )
                            }
                        }
                    }

                    // etaAvailable defaults to false; updatedAt is null when absent, JSON null or
                    // blank.
                    MonitorStopArrivalsResponse(
                        lineId = root.optString("lineId"),
                        stopId = root.optString("stopId"),
                        etaAvailable = root.optBoolean("etaAvailable", false),
                        updatedAt = root.optNullableString("updatedAt"),
                        arrivals = arrivals
                    )
                } finally {
                    connection.disconnect()
                }
            }
        }

    /**
     * Serializes the vehicle with the same keys the fleet parser reads and stores it with the
     * current wall-clock time. apply() writes to disk in the background, but the in-memory
     * preferences are updated at once, so a read right after sees the new values.
     */
    fun saveCachedVehicle(context: Context, vehicle: MonitorFleetVehicle) {
        val json = JSONObject().apply {
            put("deviceId", vehicle.deviceId)
            put("internalNumber", vehicle.internalNumber)
            put("label", vehicle.label)
            put("line", vehicle.line)
            put("assignedLineId", vehicle.assignedLineId)
            put("assignedLineName", vehicle.assignedLineName)
            put("color", vehicle.color)
            put("latitude", vehicle.latitude)
            put("longitude", vehicle.longitude)
            put("speedKmh", vehicle.speedKmh)
            // A null course is stored as JSON null so that optNullableDouble reads it back as
            // null.
            put("course", vehicle.course ?: JSONObject.NULL)
            put("fixTime", vehicle.fixTime)
        }

        // Each save replaces the single cached vehicle and its timestamp.
        context.applicationContext
            .getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(CACHE_VEHICLE, json.toString())
            .putLong(CACHE_TIME, System.currentTimeMillis())
            .apply()
    }

    fun readCachedVehicle(context: Context): CachedMonitorFleetVehicle? {
        val preferences = context.applicationContext.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE)
        val raw = preferences.getString(CACHE_VEHICLE, null) ?: return null
        // A missing or non-positive timestamp means there is no usable cache, and null is returned
        // even when the JSON is present.
        val cachedAt = preferences.getLong(CACHE_TIME, 0L).takeIf { it > 0L } ?: return null

        // Stored JSON that fails to parse yields null instead of throwing.
        return runCatching {
            val vehicle = JSONObject(raw)
            CachedMonitorFleetVehicle(
                vehicle = MonitorFleetVehicle(
                    deviceId = vehicle.optLong("deviceId"),
                    internalNumber = vehicle.optString("internalNumber"),
                    label = vehicle.optString("label"),
                    line = vehicle.optString("line"),
                    assignedLineId = vehicle.optString("assignedLineId"),
                    assignedLineName = vehicle.optString("assignedLineName"),
                    color = vehicle.optString("color", ""),
                    latitude = vehicle.optDouble("latitude"),
                    longitude = vehicle.optDouble("longitude"),
                    speedKmh = vehicle.optDouble("speedKmh"),
                    course = vehicle.optNullableDouble("course"),
                    fixTime = vehicle.optString("fixTime")
                ),
                cachedAtMillis = cachedAt
            )
        }.getOrNull()
    }
}

/**
 * Returns null for a missing key, a JSON null, or a value optDouble cannot read as a number (NaN),
 * e.g. "course": "abc". A numeric string such as "12.5" still gives 12.5.
 */
internal fun JSONObject.optNullableDouble(name: String): Double? {
    return if (!has(name) || isNull(name)) null else optDouble(name).takeIf { !it.isNaN() }
}

/**
 * Returns null for a missing key, a JSON null or a blank string; any other value comes back in its
 * string form.
 */
internal fun JSONObject.optNullableString(name: String): String? {
    return if (!has(name) || isNull(name)) null else optString(name).takeIf { it.isNotBlank() }
}
