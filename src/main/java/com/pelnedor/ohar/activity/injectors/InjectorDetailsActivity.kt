/*
 * Shows the details of one injector, identified by a producer and number taken from the launching
 * intent, and sends the user from its fields to other screens. onCreate reads the intent first and
 * closes the activity if either value is blank. Otherwise it sets Compose content that collects
 * the view model's data, loading and error flows. Because producer and number are Compose state, a
 * new intent applied in onNewIntent changes them and the LaunchedEffect keyed on them reloads the
 * details. Field actions start screens for similar injectors, field change proposals and spare
 * parts, passing values as intent extras.
 */
package com.pelnedor.ohar.activity.injectors

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.activity.injectorchanges.InjectorFieldChangesActivity
import com.pelnedor.ohar.activity.replaceable.ReplaceableInjectorsActivity
import com.pelnedor.ohar.activity.spareparts.SparePartsActivity
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.InjectorViewModel

class InjectorDetailsActivity : ComponentActivity() {

    private val viewModel: InjectorViewModel by viewModels()

    /**
     * Held as observable state so the screen and the LaunchedEffect react when a new intent
     * replaces these values. They are written only in applyInjectorIntent.
     */
    var producer by mutableStateOf("")
        private set
    var number by mutableStateOf("")
        private set
    /**
     * Passed on as "sourceDepth" when searching similar injectors. It is always stored within
     * 0..MAX_REPLACEABLE_DEPTH.
     */
    private var replaceableDepth by mutableIntStateOf(0)

    companion object {
        const val EXTRA_PRODUCER = "producer"
        const val EXTRA_NUMBER = "number"
        const val EXTRA_REPLACEABLE_DEPTH = "replaceableDepth"
        // Upper clamp for the depth extra: an incoming 5 is stored as 1, and -2 is stored as 0.
        private const val MAX_REPLACEABLE_DEPTH = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before setContent so the first composition already sees the values. A missing
        // or blank extra ends the activity before any UI is shown.
        if (!applyInjectorIntent(intent)) {
            finish()
            return
        }
        setContent {
            OharTheme {
                val injectorData by viewModel.injectorData.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val error by viewModel.error.collectAsStateWithLifecycle()

                InjectorDetailsScreen(
                    producer = producer,
                    number = number,
                    data = injectorData,
                    isLoading = isLoading,
                    error = error,
                    onBackClick = { finish() },
                    onSearchSimilarClick = { field ->
                        if (field.dataText.isBlank()) {
                            // A blank field value is stopped here, so the similar-injectors screen
                            // never receives an empty search text.
                            Toast.makeText(
                                this,
                                "Пока что нельзя искать по пустому полю",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The labelled return leaves only this click lambda, not onCreate.
                            return@InjectorDetailsScreen
                        }

                        val intent = Intent(this, ReplaceableInjectorsActivity::class.java)
                        intent.putExtra("producer", producer)
                        intent.putExtra("fieldTitle", field.title)
                        intent.putExtra("dataText", field.dataText)
                        intent.putExtra("fieldIndex", field.index)
                        intent.putExtra("sourceDepth", replaceableDepth)
                        startActivity(intent)
                    },
                    onProposeDataClick = { field ->
                        val dataFieldId = field.dataFieldId
                        if (dataFieldId.isNullOrBlank()) {
                            // A proposal needs a field id. A null or blank id gets a message
                            // instead of navigation.
                            Toast.makeText(
                                this,
                                "Для этого поля нельзя отправить предложение",
                                Toast.LENGTH_SHORT
                            ).show()
                            return@InjectorDetailsScreen
                        }

                        val intent = Intent(this, InjectorFieldChangesActivity::class.java)
                        intent.putExtra("dataFieldId", dataFieldId)
                        intent.putExtra("fieldTitle", field.title)
                        intent.putExtra("currentValue", field.dataText)
                        startActivity(intent)
                    },
                    onCartClicked = { vendorCode ->
                        val intent = Intent(this, SparePartsActivity::class.java)
                        intent.putExtra("vendorCode", vendorCode)
                        startActivity(intent)
                    }
                )

                // Runs on first composition and again whenever onNewIntent changes producer or
                // number. Reapplying the same pair does not restart it.
                LaunchedEffect(producer, number) {
                    viewModel.loadInjectorDetails(producer, number)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return the new one.
        setIntent(intent)
        // The result is ignored here: if the new intent has a blank value, the activity keeps its
        // previous producer and number.
        applyInjectorIntent(intent)
    }

    private fun applyInjectorIntent(intent: Intent): Boolean {
        val currentProducer = intent.getStringExtra(EXTRA_PRODUCER).orEmpty()
        val currentNumber = intent.getStringExtra(EXTRA_NUMBER).orEmpty()

        // This also covers absent extras, since orEmpty has already turned null into an empty
        // string.
        if (currentProducer.isBlank() || currentNumber.isBlank()) {
            return false
        }

        producer = currentProducer
        number = currentNumber
        replaceableDepth = intent
            .getIntExtra(EXTRA_REPLACEABLE_DEPTH, 0)
            .coerceIn(0, MAX_REPLACEABLE_DEPTH)
        return true
    }
}
