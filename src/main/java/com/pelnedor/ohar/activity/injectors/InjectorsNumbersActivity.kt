/*
 * Shows the injector numbers for one producer named in the launching intent and opens a details
 * screen for a tapped number. Intent extras are read first, then the composed screen is fed by
 * three view model flows collected with lifecycle awareness. Loading starts from a launched
 * effect, and a tap forwards the producer and the number as extras.
 */
package com.pelnedor.ohar.activity.injectors

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.InjectorViewModel

class InjectorsNumbersActivity : ComponentActivity() {

    private val viewModel: InjectorViewModel by viewModels()
    lateinit var producer: String
    private lateinit var displayName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a "producer" extra the activity finishes and returns before setContent, so no UI
        // ever reads the uninitialized property.
        producer = intent.getStringExtra("producer") ?: run {
            finish()
            return
        }
        // Falls back to the raw producer string when no display name is supplied.
        displayName = intent.getStringExtra("displayName") ?: producer

        setContent {
            OharTheme {
                val numbers by viewModel.numbers.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val error by viewModel.error.collectAsStateWithLifecycle()

                val onNumberClick = { number: String ->
                    val intent = Intent(this@InjectorsNumbersActivity, InjectorDetailsActivity::class.java).apply {
                        putExtra("producer", producer)
                        putExtra("number", number)
                    }
                    startActivity(intent)
                }

                InjectorsNumbersScreen(
                    producer = producer,
                    producerDisplayName = displayName,
                    numbers = numbers,
                    isLoading = isLoading,
                    error = error,
                    onNumberClick = onNumberClick,
                    onBack = { finish() },
                    modifier = Modifier.fillMaxSize()
                )

                // Keyed on producer, so loadNumbers runs when this content first composes, not on
                // every recomposition.
                LaunchedEffect(producer) {
                    viewModel.loadNumbers(producer)
                }
            }
        }
    }
}
