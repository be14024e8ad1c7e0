/*
 * Shows the details of one injector, identified by the producer and number extras of the launching
 * intent. Once both extras are read, the screen is built from the view model's data, loading and
 * error state, and a LaunchedEffect starts the load. The cart action opens SparePartsActivity with
 * the chosen vendor code, and the similar-search and propose-data actions do nothing.
 */
package com.pelnedor.ohar.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.InjectorViewModel
import com.pelnedor.ohar.activity.injectors.InjectorDetailsScreen

class InjectorDetailsActivity : ComponentActivity() {
    private lateinit var producer: String
    private lateinit var number: String

    private val viewModel: InjectorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If either extra is missing, onCreate returns before setContent, so the activity shows no
        // content.
        producer = intent.getStringExtra("producer") ?: return
        number = intent.getStringExtra("number") ?: return

        setContent {
            OharTheme {
                val injectorData by viewModel.injectorData.collectAsState()
                val isLoading by viewModel.isLoading.collectAsState()
                val error by viewModel.error.collectAsState()

                InjectorDetailsScreen(
                    producer = producer,
                    number = number,
                    data = injectorData,
                    isLoading = isLoading,
                    error = error,
                    onBackClick = { finish() },
                    onSearchSimilarClick = {},
                    onProposeDataClick = {},
                    onCartClicked = { vendorCode ->
                        startActivity(Intent(this@InjectorDetailsActivity, SparePartsActivity::class.java).apply {
                            putExtra("vendorCode", vendorCode)
                        })
                    }
                )

                // Keyed on producer and number, the load runs once per composition, not on each
                // recomposition caused by the collected state changing.
                LaunchedEffect(producer, number) {
                    viewModel.loadInjectorDetails(producer, number)
                }
            }
        }
    }
}
