/*
 * Fetches the published app version from a remote monitor over HTTP on the IO dispatcher and
 * parses its JSON into an AppVersionInfo. runCatching wraps the whole request, so network,
 * HTTP-status and JSON errors come back as a failed Result, while an unconfigured base URL yields
 * a successful null.
 */
package com.rennotra.data.remote

import com.rennotra.data.model.AppVersionInfo
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object AppVersionClient {
    private const val baseUrl: String = "https://monitor.example"

    /**
     * When this is false, fetchAppVersion skips the request entirely.
     */
    val isConfigured: Boolean get() = baseUrl.isNotBlank()

    suspend fun fetchAppVersion(): Result<AppVersionInfo?> = withContext(Dispatchers.IO) {
        runCatching {
            var info: AppVersionInfo? = null
            if (isConfigured) {
                val url = URL("${baseUrl.trimEnd('/')}/api/public/app-version")
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 6_000
                    readTimeout = 6_000
                    setRequestProperty("Accept", "application/json")
                }
                try {
                    val code = connection.responseCode
                    // Non-2xx responses read errorStream so the failure message can quote the
                    // body; if that stream is null, the failure carries only the status code.
                    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                        ?: error("Monitor respondio HTTP $code")
                    val body = stream.bufferedReader().use { it.readText() }
                    if (code !in 200..299) {
                        // The body is cut to 160 characters to keep the message short.
                        error("Monitor respondio HTTP $code: ${body.take(160)}")
                    }
                    info = JSONObject(body).toAppVersionInfo()
                } finally {
                    // Runs even when reading or parsing throws.
                    connection.disconnect()
                }
            }

            info
        }
    }
}

/**
 * Each missing key falls back to a built-in default, except updatedAt, which has no explicit one.
 */
private fun JSONObject.toAppVersionInfo(): AppVersionInfo = AppVersionInfo(
    latestVersionCode = optInt("latestVersionCode", 24),
    latestVersionName = optString("latestVersionName", "1.1.22"),
    title = optString("title", "Nueva version disponible"),
    message = optString("message", "Ya podes actualizar Ruta Demo desde Google Play."),
    playStoreUrl = optString("playStoreUrl", "https://play.google.com/store/apps/details?id=com.example.rutademo"),
    required = optBoolean("required", false),
    updatedAt = optString("updatedAt"),
)
