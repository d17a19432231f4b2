/*
 * Renders the account screen from one SettingsViewModel: every field reads the collected uiState
 * and writes back through a matching vm handler, so the view model owns all input and session
 * state. The view model is built from the app container's dependencies. The screen branches on
 * signedInAs, showing the session and a sign-out button when it is non-null, and the sign-in and
 * registration forms otherwise. The image picker's result reaches the view model as a URI string,
 * and Google sign-in hands the current Context to the view model at click time.
 */
package com.dordetor.ui.auth

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.ui.settings.SettingsViewModel

/**
 * Account screen over SettingsViewModel: profile picture with an edit badge, email/password
 * sign-in and registration, Google sign-in through Credential Manager, and sign out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthScreen(onBack: () -> Unit) {
    val c = LocalAppContainer.current
    // viewModel() returns the instance already held by the current owner, so the factory only runs
    // on first creation and later recompositions reuse the same view model.
    val vm: SettingsViewModel = viewModel(
        factory = SettingsViewModel.factory(c.settings, c.logs, c.cloudApi, c.cloud, c.database, c.audit, c.webhookDispatcher, c.sandboxManager),
    )
    val s by vm.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // GetContent delivers null when the user leaves the picker without choosing, so only an actual
    // selection reaches onPhotoUri.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.onPhotoUri(uri.toString())
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Account") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsAuthScreen.backIcon) },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Profile picture: the initial in a circle (the stored photo URI is shown below it) and
            // an Edit badge that opens the image picker.
            Box(Modifier.size(96.dp)) {
                Box(
                    Modifier.size(96.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // Takes the first letter of the display name, or of the email when the name is
                    // blank, and falls back to "?" only when that string is empty; for example
                    // displayName "riley" shows "R", and a blank name with an empty email shows
                    // "?".
                    Text((s.displayName.ifBlank { s.email }).take(1).uppercase().ifEmpty { "?" }, fontSize = 36.sp, fontWeight = FontWeight.Bold)
                }
                // Drawn after the avatar inside the same 96dp box, so the badge sits on top of the
                // circle at its bottom-end corner; tapping it opens the picker filtered to image
                // MIME types.
                Box(
                    Modifier.align(Alignment.BottomEnd).clip(CircleShape).background(MaterialTheme.colorScheme.primary)
                        .clickable { pickPhoto.launch("image/*") },
                    content = { ComposableSingletonsAuthScreen.editPictureIcon() },
                )
            }
            // The stored URI is shown only as plain text; no image is loaded from it here.
            if (s.photoUri.isNotBlank()) Text(s.photoUri, style = MaterialTheme.typography.labelSmall)

            s.status?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

            if (s.signedInAs != null) {
                Text("Signed in as ${s.signedInAs}", style = MaterialTheme.typography.titleMedium)
                // roles is held as one String, and the line is skipped when it is blank.
                if (s.roles.isNotBlank()) Text(s.roles)
                Button(onClick = vm::signOut, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAuthScreen.signOutButtonContent)
            } else {
                // The registration section below has no email or password fields of its own; these
                // two are the only ones on the screen, in the signed-out branch.
                OutlinedTextField(s.email, vm::onEmail, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
                // The transformation masks only what is drawn; s.password still holds the plain
                // text.
                OutlinedTextField(
                    s.password, vm::onPassword, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                Button(onClick = vm::login, modifier = Modifier.fillMaxWidth()) { Text("Sign in") }

                // The Context is read from the composition and passed to signInGoogle when the
                // button is clicked.
                OutlinedButton(
                    onClick = { vm.signInGoogle(context) },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsAuthScreen.googleSignInButtonContent,
                )

                HorizontalDivider()
                Text("New here? Create an account", style = MaterialTheme.typography.titleMedium)
                OutlinedTextField(s.firstName, vm::onFirstName, Modifier.fillMaxWidth(), label = { Text("First name") }, singleLine = true)
                OutlinedTextField(s.lastName, vm::onLastName, Modifier.fillMaxWidth(), label = { Text("Last name") }, singleLine = true)
                // This is the same displayName the avatar reads, so typing here changes the
                // initial shown above.
                OutlinedTextField(s.displayName, vm::onDisplayName, Modifier.fillMaxWidth(), label = { Text("Display name") }, singleLine = true)
                OutlinedTextField(s.phone, vm::onPhone, Modifier.fillMaxWidth(), label = { Text("Phone") }, singleLine = true)
                OutlinedTextField(s.title, vm::onTitle, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Single choice: a chip shows as selected only when its label equals
                    // selectedRole, and tapping any chip, even the selected one, passes that label
                    // to onSelectedRole.
                    listOf("Player", "Coach", "Manager", "Scorekeeper").forEach { role ->
                        FilterChip(selected = s.selectedRole == role, onClick = { vm.onSelectedRole(role) }, label = { Text(role) })
                    }
                }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("I accept the league waiver", Modifier.weight(1f))
                    // Only the box toggles acceptWaiver; the label text beside it has no click
                    // handler.
                    androidx.compose.material3.Checkbox(checked = s.acceptWaiver, onCheckedChange = vm::onAcceptWaiver)
                }
                // The button is never disabled, so an unchecked waiver or empty fields still reach
                // vm.register.
                Button(onClick = vm::register, modifier = Modifier.fillMaxWidth()) { Text("Register") }
            }
        }
    }
}
