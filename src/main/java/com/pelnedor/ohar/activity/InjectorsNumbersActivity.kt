/*
 * Shows the injector numbers for one producer named in the launching intent, and opens a details
 * activity when a number is tapped. The view model loads the numbers, and its numbers, loading and
 * error flows are collected as Compose state, so the screen recomposes as each one changes.
 * Without a producer extra the activity finishes before any content is set.
 */
package com.pelnedor.ohar.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.InjectorViewModel
import com.pelnedor.ohar.activity.injectors.InjectorsNumbersScreen

class InjectorsNumbersActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so it is scoped to this activity and keeps its state across
     * configuration changes.
     */
    private val viewModel: InjectorViewModel by viewModels()
    private lateinit var producer: String
    private lateinit var displayName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The return also skips setContent, so neither lateinit field is read while unset.
        producer = intent.getStringExtra("producer") ?: run {
            finish()
            return
        }
        // A missing display name falls back to the producer string itself.
        displayName = intent.getStringExtra("displayName") ?: producer

        setContent {
            OharTheme {
                val numbers by viewModel.numbers.collectAsState()
                val isLoading by viewModel.isLoading.collectAsState()
                val error by viewModel.error.collectAsState()

                InjectorsNumbersScreen(
                    producer = producer,
                    producerDisplayName = displayName,
                    numbers = numbers,
                    isLoading = isLoading,
                    error = error,
                    onNumberClick = { number ->
                        val intent = Intent(this, InjectorDetailsActivity::class.java).apply {
                            // Sends the current producer under the same "producer" key this
                            // activity reads, together with the tapped number.
                            putExtra("producer", producer)
                            putExtra("number", number)
                        }
                        startActivity(intent)
                    },
                    onBack = { finish() },
                    modifier = Modifier.fillMaxSize()
                )

                // Keyed on producer, so the load runs once when this content is first composed and
                // is not repeated on recomposition. The view model outlives rotation, but the recreated
                // activity composes this content again, so it still reloads after a configuration
                // change.
                LaunchedEffect(producer) {
                    viewModel.loadNumbers(producer)
                }
            }
        }
    }

}
