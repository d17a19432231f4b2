/*
 * Supplies reusable Compose content for an auth screen: the Google sign-in and sign-out button
 * rows, plus edit and back icons. Each lambda is stored once in a val on a singleton object, so
 * every caller reuses the same instance rather than building a new one on each recomposition. The
 * RowScope receivers let the row lambdas fill a slot whose content runs in a row, such as a
 * Material 3 button.
 */
package com.dordetor.ui.auth

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless composable content shared by the auth screen; each lambda is built once and shared.
 */
internal object ComposableSingletonsAuthScreen {
    // Content of the sign-out button
    internal val signOutButtonContent: @Composable RowScope.() -> Unit = {
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
            Text("Sign Out")
    }

    /**
     * The tint is read from the current theme while composing, so it follows theme changes; the
     * 4.dp padding adds space around the icon.
     */
    internal val editPictureIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Edit, contentDescription = "Edit Profile Picture", modifier = Modifier.padding(4.dp), tint = MaterialTheme.colorScheme.onPrimary)
    }

    /**
     * "Back" is the accessibility label, since this icon has no text next to it.
     */
    internal val backIcon: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    // Content of the Google sign-in button
    internal val googleSignInButtonContent: @Composable RowScope.() -> Unit = {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
                // The letter is drawn as text, so no image resource is needed.
                Text(text = "G", fontSize = 20.sp, fontWeight = FontWeight.Black)
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(12.dp))
                Text("Sign in with Google", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
    }
}
