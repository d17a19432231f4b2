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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each composable lambda is built once and shared. The number passed first matches the property
 * name and keys its instance. The casts are unchecked because the declared function types are not
 * verified at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$AuthScreenKt` {
    // Content of the sign-out button
    internal val `lambda$-1864407481`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1864407481,
        false,
        @Composable { _: RowScope ->
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
            Text("Sign Out")
            Unit
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * No RowScope receiver, unlike the button contents, so this lambda fits a plain composable
     * slot.
     */
    internal val `lambda$20687648`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        20687648,
        false,
        @Composable {
            Icon(Icons.Filled.Edit, contentDescription = "Edit Profile Picture", modifier = Modifier.padding(4.dp), tint = MaterialTheme.colorScheme.onPrimary)
            Unit
        }
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$-920272482`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -920272482,
        false,
        @Composable {
            // This icon has no text beside it, so "Back" is the only label accessibility services
            // can read.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
            Unit
        }
    ) as Function2<Composer, Int, Unit>

    // Content of the Google sign-in button
    internal val `lambda$464400376`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        464400376,
        false,
        @Composable { _: RowScope ->
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
                Text(text = "G", fontSize = 20.sp, fontWeight = FontWeight.Black)
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(12.dp))
                Text("Sign in with Google", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            Unit
        }
    ) as Function3<RowScope, Composer, Int, Unit>
}
