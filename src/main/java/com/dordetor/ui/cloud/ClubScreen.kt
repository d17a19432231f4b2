/*
 * Shows the club screen: a scaffold with a localized title and a back button in its top bar, and a
 * body drawn by ClubScreenContent.
 */
package com.dordetor.ui.cloud

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.R

/**
 * Unless a caller supplies one, the view model comes from a factory fed with the cloud API,
 * settings and cloud objects of the container in LocalAppContainer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClubScreen(
    onBack: () -> Unit,
    viewModel: ClubViewModel = viewModel(
        factory = ClubViewModel.factory(
            LocalAppContainer.current.cloudApi,
            LocalAppContainer.current.settings,
            LocalAppContainer.current.cloud,
        ),
    ),
) {
    // Updates are collected only while the lifecycle is at least started, and the State object
    // itself is passed on rather than its value.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // The Scaffold padding reserves space for the top bar and is handed to the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.club_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding -> ClubScreenContent(viewModel, uiState, padding) }
}
