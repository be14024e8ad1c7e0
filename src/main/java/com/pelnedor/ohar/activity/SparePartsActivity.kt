/*
 * Lists the spare parts for a vendor code taken from the launching intent and lets the user open a
 * seller's info. Loading starts in onCreate before composition, and the view model's spare part,
 * loading and error flows then feed SparePartsScreen. Tapping a seller starts SalesmanInfoActivity
 * with the id under the "salesmanId" extra, which that activity needs to be non-blank.
 */
package com.pelnedor.ohar.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.SparePartViewModel

class SparePartsActivity : ComponentActivity() {

    private val viewModel: SparePartViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a vendor code, onCreate returns early, so nothing is loaded and no content is
        // set.
        val vendorCode = intent.getStringExtra("vendorCode") ?: return

        // This runs on every onCreate, including after recreation, against the view model instance
        // that viewModels keeps across it.
        viewModel.loadSpareParts(vendorCode)

        setContent {
            OharTheme {
                val spareParts by viewModel.spareParts.collectAsState()
                val isLoading by viewModel.sparePartsLoading.collectAsState()
                val error by viewModel.sparePartsError.collectAsState()

                SparePartsScreen(
                    vendorCode = vendorCode,
                    spareParts = spareParts,
                    isLoading = isLoading,
                    error = error,
                    onBackClick = { finish() },
                    onSellerClick = { salesmanId ->
                        val intent = Intent(this@SparePartsActivity, SalesmanInfoActivity::class.java)
                        intent.putExtra("salesmanId", salesmanId)
                        startActivity(intent)
                    }
                )
            }
        }
    }
}
