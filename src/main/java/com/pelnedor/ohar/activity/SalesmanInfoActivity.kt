/*
 * Shows a salesman's public info for an id passed in the launching intent, and closes at once if
 * that id is missing or blank. The view model's public info, loading and error flows are collected
 * as Compose state and handed to SalesmanInfoScreen, while the load itself is started from inside
 * the composition.
 */
package com.pelnedor.ohar.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.pelnedor.ohar.activity.salesman.SalesmanInfoScreen
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.SalesmanViewModel

class SalesmanInfoActivity : ComponentActivity() {

    private val viewModel: SalesmanViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val salesmanId = intent.getStringExtra("salesmanId")
        // A null or blank id finishes the activity before any content is set, so load never sees
        // an empty id.
        if (salesmanId.isNullOrBlank()) {
            finish()
            return
        }

        setContent {
            OharTheme {
                val publicInfo by viewModel.publicInfo.collectAsState()
                val isLoading by viewModel.isLoading.collectAsState()
                val error by viewModel.error.collectAsState()

                // Keyed on Unit, this runs once when the composition starts rather than on each
                // recomposition from the flows above; recreating the activity starts it again.
                LaunchedEffect(Unit) {
                    viewModel.load(salesmanId)
                }

                SalesmanInfoScreen(
                    isLoading = isLoading,
                    error = error,
                    dto = publicInfo,
                    onBack = { finish() }
                )
            }
        }
    }
}
