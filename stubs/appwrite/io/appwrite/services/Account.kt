// Stand-in for the Appwrite SDK that keeps accounts in memory: one process-wide store and one
// current session, shared by every Account like one server. Refusals are AppwriteExceptions.
package io.appwrite.services

import android.util.Log
import android.util.Patterns
import io.appwrite.Client
import io.appwrite.exceptions.AppwriteException
import io.appwrite.models.User
import java.util.UUID

class Account(client: Client) {

    private class StoredUser(val id: String, val email: String, var password: String)

    private companion object {
        val users = mutableListOf<StoredUser>()
        var session: StoredUser? = null
        // Recovery secret to the user id it was made for; consumed when used.
        val recoveries = mutableMapOf<String, String>()
    }

    suspend fun create(userId: String, email: String, password: String): User<Map<String, Any>> {
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw AppwriteException("Ingresá un correo válido")
        }
        if (users.any { it.email == email }) throw AppwriteException("Ya existe una cuenta con ese correo")
        checkPassword(password)
        val user = StoredUser(userId, email, password)
        users += user
        return user.toUser()
    }

    suspend fun createEmailPasswordSession(email: String, password: String) {
        session = users.find { it.email == email && it.password == password }
            ?: throw AppwriteException("Correo o contraseña incorrectos")
    }

    suspend fun get(): User<Map<String, Any>> =
        session?.toUser() ?: throw AppwriteException("No hay una sesión activa")

    /**
     * sessionId is ignored and the one shared session ends, whereas Appwrite deletes the session
     * the id names, with "current" meaning the caller's own.
     */
    suspend fun deleteSession(sessionId: String) {
        if (session == null) throw AppwriteException("No hay una sesión activa")
        session = null
    }

    // Instead of e-mailing the link, writes it to the log.
    suspend fun createRecovery(email: String, url: String) {
        val user = users.find { it.email == email } ?: throw AppwriteException("No hay una cuenta con ese correo")
        // Secrets here never expire; Appwrite's recovery secret lasts one hour.
        val secret = UUID.randomUUID().toString()
        recoveries[secret] = user.id
        Log.i("Appwrite", "$url?userId=${user.id}&secret=$secret")
    }

    suspend fun updateRecovery(userId: String, secret: String, password: String) {
        val user = users.find { it.id == userId }
        if (user == null || recoveries[secret] != userId) {
            throw AppwriteException("El enlace de recuperación no es válido o ya se usó")
        }
        checkPassword(password)
        user.password = password
        recoveries.remove(secret)
    }

    private fun checkPassword(password: String) {
        if (password.length < 8) throw AppwriteException("La contraseña debe tener al menos 8 caracteres")
    }

    private fun StoredUser.toUser() = User<Map<String, Any>>(id, email, emptyMap())
}
