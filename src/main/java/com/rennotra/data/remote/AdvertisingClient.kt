/*
 * Fetches the active ads for a placement over HTTP and keeps a per-placement copy in shared
 * preferences. A successful fetch overwrites that copy. A failed fetch returns the stored copy
 * only while it is under the TTL, and otherwise passes on the original error. All network and
 * storage work runs on the IO dispatcher inside a Result, so callers receive failures as values.
 */
package com.rennotra.data.remote

import android.content.Context
import com.rennotra.data.model.RemoteAd
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object AdvertisingClient {
    private const val BASE_URL = "https://api.example"
    private const val CACHE_PREFS = "advertising_cache"
    /**
     * Five minutes, which is 5 × 60,000 = 300,000 ms.
     */
    private const val CACHE_TTL_MS = 5 * 60_000L

    fun isConfigured(): Boolean = BASE_URL.isNotBlank()

    suspend fun fetchActiveAds(context: Context, placement: String): Result<List<RemoteAd>> = withContext(Dispatchers.IO) {
        runCatching {
            // With a blank base URL, no request or cache access happens and the result is a
            // successful empty list.
            if (!isConfigured()) return@runCatching emptyList()
            // Fall back to a still-fresh cached copy when the request fails
            fetchRemoteAds(placement)
                .onSuccess { ads -> saveCachedAds(context, placement, ads) }
                .getOrElse { cause -> readCachedAds(context, placement) ?: throw cause }
        }
    }

    private fun fetchRemoteAds(placement: String): Result<List<RemoteAd>> {
        var connection: HttpURLConnection? = null
        return try {
            val encodedPlacement = URLEncoder.encode(placement, "UTF-8")
            // The placement is URL-encoded so spaces or '&' cannot break the query string, and
            // trimEnd avoids a double slash.
            val url = URL(BASE_URL.trimEnd('/') + "/api/ads/active?placement=$encodedPlacement")
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 6_000
                readTimeout = 6_000
                setRequestProperty("Accept", "application/json")
            }
            val code = connection.responseCode
            // Non-2xx responses read the error stream so its body can be quoted in the failure; if
            // that stream is null, the failure carries only the status code.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                ?: return Result.failure(IllegalStateException("Monitor respondio HTTP $code"))
            val body = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            if (code !in 200..299) return Result.failure(IllegalStateException("Monitor respondio HTTP $code: ${body.take(160)}"))
            // A body without an "ads" array counts as a success with no ads, and it is then cached
            // like any other success.
            val array = JSONObject(body).optJSONArray("ads") ?: return Result.success(emptyList())
            val ads = (0 until array.length())
                .mapNotNull { index -> array.optJSONObject(index)?.toRemoteAd() }
                .filter { it.imageUrl.isNotBlank() }
            Result.success(ads)
        } catch (error: Throwable) {
            Result.failure(error)
        } finally {
            connection?.disconnect()
        }
    }

    private fun saveCachedAds(context: Context, placement: String, ads: List<RemoteAd>) {
        val root = JSONObject().apply {
            // readCachedAds checks this timestamp against the TTL, and the ads are nested under
            // body.ads to match the response shape.
            put("cachedAtMillis", System.currentTimeMillis())
            put("body", JSONObject().apply {
                put("ads", JSONArray().apply {
                    ads.forEach { put(it.toJson()) }
                })
            })
        }
        context.applicationContext
            .getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(cacheKey(placement), root.toString())
            .apply()
    }

    private fun readCachedAds(context: Context, placement: String): List<RemoteAd>? {
        val raw = context.applicationContext
            .getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE)
            .getString(cacheKey(placement), null)
            ?: return null
        return runCatching {
            val root = JSONObject(raw)
            val cachedAt = root.optLong("cachedAtMillis", 0)
            // A missing or non-positive timestamp counts as no cache. So does one more than
            // 300,000 ms old: an entry saved 4 minutes ago is used, and one saved 6 minutes ago
            // yields null, which makes fetchActiveAds rethrow.
            if (cachedAt <= 0 || System.currentTimeMillis() - cachedAt > CACHE_TTL_MS) return@runCatching null
            val array = root.optJSONObject("body")?.optJSONArray("ads") ?: return@runCatching emptyList<RemoteAd>()
            (0 until array.length()).mapNotNull { index -> array.optJSONObject(index)?.toRemoteAd() }
        }.getOrNull()
    }

    /**
     * Locale.ROOT makes "home" and "Home" share the key "ads_HOME" regardless of device locale.
     */
    private fun cacheKey(placement: String) = "ads_${placement.uppercase(Locale.ROOT)}"
}
