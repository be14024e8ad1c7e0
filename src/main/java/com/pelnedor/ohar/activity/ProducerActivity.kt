/*
 * Shows a screen of injector counts per producer. It collects the view model's counts, loading
 * flag and error as Compose state and passes them to ProducerScreen, which redraws when any of
 * them changes. Tapping a producer opens InjectorsNumbersActivity with the producer and its
 * display name as "producer" and "displayName" extras. Back finishes this activity.
 */
package com.pelnedor.ohar.activity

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pelnedor.ohar.activity.injectors.ProducerScreen
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.InjectorViewModel

class ProducerActivity : ComponentActivity() {
    /**
     * viewModels() ties the view model to this activity, so it and its state survive configuration
     * changes such as rotation.
     */
    private val viewModel: InjectorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge lets content draw under the system bars, so the Scaffold's innerPadding
        // must reach ProducerScreen to keep it clear of them.
        enableEdgeToEdge()
        setContent {
            OharTheme {
                // Observe injector counts, loading state and errors
                val injectorsCounts by viewModel.injectorsCounts.collectAsState()
                val isLoading by viewModel.isLoading.collectAsState()
                val error by viewModel.error.collectAsState()

                Scaffold(
                    modifier = Modifier.fillMaxSize()
                ) { innerPadding ->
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
                        onBack = {
                            // Handle back to main menu
                            finish()
                        }
                    )
                }

                // Load injector counts when screen is first displayed
                LaunchedEffect(Unit) {
                    // A Unit key runs this once per entry into composition, not on recomposition;
                    // a recreated activity composes afresh and loads again.
                    viewModel.loadInjectorsCounts()
                }
            }
        }
    }
}
