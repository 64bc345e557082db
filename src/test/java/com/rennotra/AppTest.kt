/*
 * Shared Robolectric base for the UI tests: a fixed 400×800 dp screen, an empty compose rule that
 * attaches to whatever activity the scenario starts, and helpers to launch, sign in and wait for
 * text. Before each test the StubServer is installed and reset, and any session is logged out.
 * Each test therefore starts at the login screen unless it calls signedIn before launch.
 */
package com.rennotra

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rennotra.data.remote.AppwriteAuthClient
import com.rennotra.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Base of the app tests: stand-in server up, no session, MainActivity launched on demand. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
abstract class AppTest {
    /**
     * An empty compose rule starts no activity, so nodes can only be found after launch has been
     * called.
     */
    @get:Rule val compose = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * StubServer is installed before reset, and AppwriteAuthClient is initialized before logout
     * runs, so logout goes through the reset server.
     */
    @Before fun stubs() {
        StubServer.install()
        StubServer.reset()
        AppwriteAuthClient.init(context)
        runBlocking { AppwriteAuthClient.logout() }
    }

    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> =
        if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)

    /** Makes an account and leaves it signed in, as a user who opened the app before. */
    fun signedIn(email: String = "ana@example.com", password: String = "clave-segura") =
        runBlocking {
        // Registering an email that already exists fails, so the same email falls back to logging
        // in. getOrThrow fails the test if both calls fail.
        AppwriteAuthClient.register(email, password).getOrNull() ?: AppwriteAuthClient.login(email, password).getOrThrow()
    }

    /**
     * Throws after 10 s without a match. With substring false, the node's text must equal the
     * given text exactly.
     */
    fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}
