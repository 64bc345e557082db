/*
 * Renders one screen with two modes, chosen by passwordRecoveryUri. Without a link it shows email
 * and password fields with login, register and recovery-request actions; with one, it shows a
 * single new-password field that confirms the reset. Every action checks its input locally, then
 * runs its suspend callback through submit. submit toggles isLoading and turns the Result into an
 * info or error message. All network work, and what happens after success, belongs to the caller.
 */
package com.rennotra.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
    onLogin: suspend (String, String) -> Result<Unit>,
    onRegister: suspend (String, String) -> Result<Unit>,
    onRequestPasswordRecovery: suspend (String) -> Result<Unit>,
    onConfirmPasswordRecovery: suspend (String, String, String) -> Result<Unit>,
    passwordRecoveryUri: Uri? = null,
    onPasswordRecoveryHandled: () -> Unit = {}
) {
    // Tied to this composable's lifetime, so a pending callback is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // These use plain remember, not rememberSaveable, so typed values do not survive a
    // configuration change such as rotation.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keyed on the link, so one arriving through onNewIntent starts with an empty field.
    var newPassword by remember(passwordRecoveryUri) { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // submit clears both messages before each call. It then sets info on success (null for login
    // and register, so nothing shows) or error on failure. Local validation writes only error.
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }

    // One call at a time: the spinner shows and the buttons are off, and the outcome replaces the
    // last message. Navigation after a successful login or register is the caller's.
    fun submit(successText: String?, call: suspend () -> Result<Unit>, then: () -> Unit = {}) {
        scope.launch {
            isLoading = true
            error = null
            info = null
            call().onSuccess { info = successText }
                .onFailure { error = it.message ?: "No se pudo completar la operación" }
            isLoading = false
            // then runs after isLoading is cleared, on both success and failure; the recovery flow
            // uses it to hand the link back.
            then()
        }
    }

    // Login and register take the same fields; an empty one is reported without calling.
    fun submitCredentials(call: suspend (String, String) -> Result<Unit>) {
        // isBlank also rejects whitespace-only input. The email is trimmed before sending, while
        // the password is sent exactly as typed.
        if (email.isBlank() || password.isBlank()) {
            error = "Completá el correo y la contraseña"
        } else {
            submit(null, { call(email.trim(), password) })
        }
    }

    // spacedBy with CenterVertically keeps 12dp gaps and centers the whole group vertically.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Santa Ana Bus",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )

        // The recovery field replaces the login fields rather than adding to them. email and
        // password stay remembered, so they reappear unchanged when the link is handled.
        if (passwordRecoveryUri != null) {
            OutlinedTextField(
                value = newPassword,
                onValueChange = { newPassword = it },
                label = { Text("Nueva contraseña") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("Correo electrónico") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Contraseña") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }

        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

        // The spinner is inserted into the centered column, so the surrounding content shifts
        // while it shows.
        if (isLoading) CircularProgressIndicator()

        if (passwordRecoveryUri != null) {
            // A blank new password is caught locally and never reaches onConfirmPasswordRecovery.
            Button(
                onClick = {
                    if (newPassword.isBlank()) {
                        error = "Ingresá la nueva contraseña"
                    } else {
                        // A missing userId or secret parameter becomes an empty string and is
                        // still passed to onConfirmPasswordRecovery.
                        val userId = passwordRecoveryUri.getQueryParameter("userId").orEmpty()
                        val secret = passwordRecoveryUri.getQueryParameter("secret").orEmpty()
                        // The link is handled after either outcome; the message stays on the
                        // login form that returns.
                        submit(
                            "Contraseña actualizada. Ya podés ingresar.",
                            { onConfirmPasswordRecovery(userId, secret, newPassword) },
                            onPasswordRecoveryHandled
                        )
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Guardar contraseña")
            }
        } else {
            Button(
                onClick = { submitCredentials(onLogin) },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Ingresar")
            }
            OutlinedButton(
                onClick = { submitCredentials(onRegister) },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Crear cuenta")
            }
            // A recovery request needs only the email, so the password field may be empty here.
            TextButton(
                onClick = {
                    if (email.isBlank()) {
                        error = "Ingresá tu correo"
                    } else {
                        // Success shows this text while the screen stays on the login form; no
                        // mode change follows the request.
                        submit("Te enviamos un correo para recuperar la contraseña", { onRequestPasswordRecovery(email.trim()) })
                    }
                },
                enabled = !isLoading
            ) {
                Text("Olvidé mi contraseña")
            }
        }
    }
}
