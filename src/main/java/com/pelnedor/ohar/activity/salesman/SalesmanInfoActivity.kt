/*
 * Shows a salesman's public profile for an id passed in the launching intent, and closes at once
 * if the id is missing or blank. The view model's profile, loading and error flows are collected
 * into Compose state. A one-time effect starts the load, and the screen redraws as those flows
 * change.
 */
package com.pelnedor.ohar.activity.salesman

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.SalesmanViewModel

/**
 * Activity displaying public information about a salesman.
 */
class SalesmanInfoActivity : ComponentActivity() {

    private val viewModel: SalesmanViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val salesmanId = intent.getStringExtra("salesmanId")
        // The check runs before setContent, so no UI is built and no load starts; return ends
        // onCreate after finish.
        if (salesmanId.isNullOrBlank()) {
            finish()
            return
        }

        setContent {
            OharTheme {
                // Flows are collected only while the activity is at least STARTED.
                val dto by viewModel.publicInfo.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val error by viewModel.error.collectAsStateWithLifecycle()

                // Keyed on Unit, the effect runs once per composition entry, not on every
                // recomposition, but runs again after activity recreation.
                LaunchedEffect(Unit) {
                    viewModel.load(salesmanId)
                }

                SalesmanInfoScreen(
                    isLoading = isLoading,
                    error = error,
                    dto = dto,
                    onBack = { finish() },
                )
            }
        }
    }
}
