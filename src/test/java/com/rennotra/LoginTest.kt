/*
 * Covers the login screen against StubServer: an existing session skipping login, registration
 * with a taken email, a wrong password, the recovery request, and the recovery deep link delivered
 * both at launch and to a running activity. Each test makes its own account, so no test depends on
 * another's data.
 */
package com.rennotra

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import com.rennotra.data.remote.AppwriteAuthClient
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class LoginTest : AppTest() {
    private val password = "clave-segura"

    /**
     * nanoTime makes every email unique, so accounts never collide across tests or runs.
     */
    private fun fresh() = "u${System.nanoTime()}@example.com"

    /** An account that exists and is signed out. */
    private fun account(): String = fresh().also {
        // signedIn creates the account and leaves it signed in; the logout that follows leaves it
        // existing but signed out.
        signedIn(it, password)
        runBlocking { AppwriteAuthClient.logout() }
    }

    private fun loginScreen() = launch().also { waitFor("Ingresar") }

    /**
     * performTextReplacement replaces the whole field, so typing again clears the earlier value
     * rather than appending to it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** The link the stand-in logged instead of mailing it, as the app's recovery deep link. */
    private fun recoveryLink(email: String): Intent {
        runBlocking { AppwriteAuthClient.requestPasswordRecovery(email).getOrThrow() }
        // The last message under the "Appwrite" log tag is the recovery link, so no other Appwrite
        // log line can come between this call and the read.
        val mailed = Uri.parse(ShadowLog.getLogsForTag("Appwrite").last().msg)
        // The encoded query is copied as is onto the app's recovery scheme, and setClass sends the
        // intent straight to MainActivity.
        return Intent(Intent.ACTION_VIEW, Uri.parse("santa-ana-bus://recovery?" + mailed.encodedQuery))
            .setClass(context, MainActivity::class.java)
    }

    /**
     * With a session already open, launch skips the login screen and reaches the main screen's
     * Perfil tab.
     */
    @Test fun sessionOpensMain() {
        signedIn(fresh(), password)
        launch()
        waitFor("Perfil")
    }

    /**
     * The password stays in its field from the first attempt, so only the email is replaced before
     * the second "Crear cuenta".
     */
    @Test fun registerRefusesTakenEmailAndOpensMain() {
        val taken = account()
        loginScreen()
        type("Correo electrónico", taken)
        type("Contraseña", password)
        click("Crear cuenta")
        waitFor("Ya existe una cuenta con ese correo")
        type("Correo electrónico", fresh())
        click("Crear cuenta")
        waitFor("Perfil")
    }

    /**
     * A wrong password gives an error, and the correct one typed into the same form then opens the
     * main screen.
     */
    @Test fun wrongPasswordShowsErrorAndRightOneOpensMain() {
        val email = account()
        loginScreen()
        type("Correo electrónico", email)
        type("Contraseña", "otra-clave")
        click("Ingresar")
        waitFor("Correo o contraseña incorrectos")
        type("Contraseña", password)
        click("Ingresar")
        waitFor("Perfil")
    }

    @Test fun recoveryRequestIsConfirmed() {
        val email = account()
        loginScreen()
        type("Correo electrónico", email)
        click("Olvidé mi contraseña")
        waitFor("Te enviamos un correo para recuperar la contraseña")
    }

    /**
     * After saving, the login form comes back, and only the new password signs in.
     */
    @Test fun recoveryLinkSetsNewPassword() {
        val email = account()
        launch(recoveryLink(email))
        waitFor("Nueva contraseña")
        type("Nueva contraseña", "clave-nueva")
        click("Guardar contraseña")
        waitFor("Contraseña actualizada. Ya podés ingresar.")
        type("Correo electrónico", email)
        type("Contraseña", "clave-nueva")
        click("Ingresar")
        waitFor("Perfil")
    }

    @Test fun recoveryLinkThroughOnNewIntentOpensForm() {
        val link = recoveryLink(account())
        // onNewIntent is protected; Instrumentation delivers it as the system would for singleTop.
        loginScreen().onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link) }
        waitFor("Nueva contraseña")
    }
}
