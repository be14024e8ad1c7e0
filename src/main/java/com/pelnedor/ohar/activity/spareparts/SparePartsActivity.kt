/*
 * Shows the spare parts list. It reads an optional vendorCode from the launching intent, starts
 * loading through SparePartViewModel and renders SparePartsScreen from the view model's six state
 * flows. Values flow down to the screen, and actions come back up as callbacks: filtering and
 * paging call the view model, back finishes the activity, and a salesman click opens
 * SalesmanInfoActivity.
 */
package com.pelnedor.ohar.activity.spareparts

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.activity.salesman.SalesmanInfoActivity
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.SparePartViewModel

class SparePartsActivity : ComponentActivity() {

    /**
     * The viewModels() delegate ties the instance to this activity's ViewModelStore, so the same
     * instance survives configuration changes such as rotation.
     */
    private val viewModel: SparePartViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when the extra is absent; that null goes unchanged to both loadSpareParts and the
        // screen.
        val vendorCode = intent.getStringExtra("vendorCode")

        // Начинаем загрузку запчастей сразу при создании активити
        viewModel.loadSpareParts(vendorCode)

        setContent {
            OharTheme {
                // collectAsStateWithLifecycle collects only while the activity is at least
                // STARTED, and every new emission recomposes SparePartsScreen with the fresh
                // value.
                val spareParts by viewModel.spareParts.collectAsStateWithLifecycle()
                val sparePartsLoading by viewModel.sparePartsLoading.collectAsStateWithLifecycle()
                val isLoadingMore by viewModel.isLoadingMore.collectAsStateWithLifecycle()
                val canLoadMore by viewModel.canLoadMore.collectAsStateWithLifecycle()
                val loadedItemCount by viewModel.loadedItemCount.collectAsStateWithLifecycle()
                val sparePartsError by viewModel.sparePartsError.collectAsStateWithLifecycle()

                SparePartsScreen(
                    vendorCode = vendorCode,
                    spareParts = spareParts,
                    sparePartsLoading = sparePartsLoading,
                    isLoadingMore = isLoadingMore,
                    canLoadMore = canLoadMore,
                    loadedItemCount = loadedItemCount,
                    sparePartsError = sparePartsError,
                    onBack = { finish() },
                    onFilter = viewModel::filterSpareParts,
                    onLoadMore = viewModel::loadMore,
                    onSalesmanClick = { salesmanId ->
                        val intent = Intent(this, SalesmanInfoActivity::class.java).apply {
                            // The id from the clicked item travels under this exact key string,
                            // which the receiving activity must use to read it.
                            putExtra("salesmanId", salesmanId)
                        }
                        startActivity(intent)
                    }
                )
            }
        }
    }
}
