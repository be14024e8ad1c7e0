/*
 * Displays ProducerScreen with state taken from InjectorViewModel and turns the screen's callbacks
 * into navigation. The activity collects the model's counts, loading and error flows and passes
 * their current values into the screen. A producer click starts InjectorsNumbersActivity with
 * "producer" and "displayName" extras. Another callback opens SparePartsActivity, and back
 * finishes this activity.
 */
package com.pelnedor.ohar.activity.injectors

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.activity.spareparts.SparePartsActivity
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.InjectorViewModel

class ProducerActivity : ComponentActivity() {

    /**
     * viewModels() creates the model lazily and ties it to this activity, so the same instance
     * outlives configuration changes.
     */
    private val viewModel: InjectorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            OharTheme {
                // Collection pauses while the lifecycle is below STARTED, so the flows are not
                // read in the background.
                val injectorsCounts by viewModel.injectorsCounts.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val error by viewModel.error.collectAsStateWithLifecycle()

                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    ProducerScreen(
                        modifier = Modifier.padding(innerPadding),
                        injectorsCounts = injectorsCounts,
                        isLoading = isLoading,
                        error = error,
                        onProducerClick = { producer, displayName ->
                            val intent = Intent(this, InjectorsNumbersActivity::class.java)
                            intent.putExtra("producer", producer)
                            intent.putExtra("displayName", displayName)
                            startActivity(intent)
                        },
                        onNavigateToSpareParts = { startActivity(Intent(this, SparePartsActivity::class.java)) },
                        onBack = { finish() }
                    )
                }

                // The Unit key runs the load once each time this composition is created, so
                // recreating the activity calls loadInjectorsCounts again on the retained model.
                LaunchedEffect(Unit) {
                    viewModel.loadInjectorsCounts()
                }
            }
        }
    }
}
