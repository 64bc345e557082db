/*
 * Wraps one Appwrite Account service in a singleton for sign-up, login, logout, fetching the
 * current user and password recovery. init must run first; until it does, every operation returns
 * a failed Result. Each suspend call checks configuration, then calls Account, and runCatching
 * turns any thrown exception into a failure.
 */
package com.rennotra.data.remote

import android.content.Context
import io.appwrite.Client
import io.appwrite.ID
import io.appwrite.exceptions.AppwriteException
import io.appwrite.models.User
import io.appwrite.services.Account

object AppwriteAuthClient {

    /**
     * Stays null until init succeeds, and requireConfigured fails first when it is null, so the !!
     * calls below are not reached with null.
     */
    private var account: Account? = null

    fun isConfigured(): Boolean {
        return "https://appwrite.transit-service.example/v1".isNotBlank() &&
                "YOUR_APPWRITE_PROJECT_ID".isNotBlank()
    }

    fun init(context: Context) {
        // Repeat calls keep the first client.
        if (account != null) return
        if (!isConfigured()) return

        // The application context keeps this singleton from holding a shorter-lived context such
        // as an Activity.
        val client = Client(context.applicationContext)
            .setEndpoint("https://appwrite.transit-service.example/v1")
            .setProject("YOUR_APPWRITE_PROJECT_ID")

        account = Account(client)
    }

    suspend fun getCurrentUser(): Result<User<Map<String, Any>>> = runCatching {
        requireConfigured()
        account!!.get()
    }

    suspend fun requestPasswordRecovery(email: String): Result<Unit> = runCatching {
        requireConfigured()
        // The server emails a link built on this URL, carrying the userId and secret that
        // confirmPasswordRecovery expects.
        account!!.createRecovery(email, "https://recovery-portal.example/recovery")
        Unit
    }

    suspend fun confirmPasswordRecovery(
        userId: String,
        secret: String,
        password: String
    ): Result<Unit> = runCatching {
        requireConfigured()
        account!!.updateRecovery(userId, secret, password)
        Unit
    }

    suspend fun login(email: String, password: String): Result<User<Map<String, Any>>> =
        runCatching {
            requireConfigured()
            // The session must exist before get(), which reads the signed-in user.
            account!!.createEmailPasswordSession(email, password)
            account!!.get()
        }

    // Creates the account, signs in with it and returns the new user.
    suspend fun register(email: String, password: String): Result<User<Map<String, Any>>> =
        runCatching {
            requireConfigured()
            // If create succeeds but the session call throws, the account still exists while the
            // Result reports failure.
            account!!.create(ID.unique(), email, password)
            account!!.createEmailPasswordSession(email, password)
            account!!.get()
        }

    suspend fun logout(): Result<Unit> = runCatching {
        requireConfigured()
        // "current" ends only the session this client holds.
        account!!.deleteSession("current")
        Unit
    }

    private fun requireConfigured() {
        if (!isConfigured() || account == null) {
            throw AppwriteException("Falta configurar Appwrite")
        }
    }
}
