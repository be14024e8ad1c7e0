/*
 * Shows the details of one injector: the top bar reads "producer/number", and the body shows a
 * spinner, an error, a not-found message or a scrollable list of cards. InjectorDetailsScreen
 * turns the injector type and each titled field into an InjectorDetailInfoCard. Each card gets
 * lambdas that pass that field, or its text, back to the caller's callbacks. The card opens
 * ImageViewActivity when it has an image URL and can show search, propose and cart buttons. All
 * content comes from parameters; the screen itself remembers only its scroll position.
 */
package com.pelnedor.ohar.activity.injectors

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.pelnedor.ohar.activity.media.ImageViewActivity
import com.pelnedor.ohar.objectmodels.InjectorData
import com.pelnedor.ohar.objectmodels.InjectorField
import com.pelnedor.ohar.ui.theme.LocalExtendedColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InjectorDetailsScreen(
    producer: String,
    number: String,
    data: InjectorData?,
    isLoading: Boolean,
    error: String?,
    onBackClick: () -> Unit,
    onSearchSimilarClick: (InjectorField) -> Unit,
    onProposeDataClick: (InjectorField) -> Unit,
    onCartClicked: (partNumber: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The branches are checked in order: loading beats error, and error beats data. So data is
    // shown only when isLoading is false and error is null, even if data is non-null during
    // loading.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("$producer/$number") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        AppIcons.ArrowBack()
                    }
                }
            )
        }
    ) { innerPadding ->
        if (isLoading) {
            // innerPadding is applied in every branch so the content starts below the top app bar
            // instead of under it.
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (error != null) {
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text(text = error, color = MaterialTheme.colorScheme.error)
            }
        } else if (data == null) {
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("Данные не найдены")
            }
        } else {
            Column(modifier = Modifier.padding(innerPadding).verticalScroll(rememberScrollState())) {
                InjectorDetailInfoCard(
                    title = "Тип форсунки",
                    value = data.type,
                    imageUrl = data.typeImageUrl,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )

                // Fields are sorted by index, and those with a null or blank title are dropped.
                // For example, indices 3, 1 and 2, where 2 has a blank title, render as 1 then 3.
                // This filter is what makes the !! on title below hold.
                val sortedAndFilteredFields = data.fields.sortedBy { it.index }.filter { !it.title.isNullOrBlank() }

                Text("Технические характеристики:", modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                for (field in sortedAndFilteredFields) {
                    // Each card's lambdas capture their own field, so a click always reports the
                    // field of the row tapped, not the last one in the loop.
                    InjectorDetailInfoCard(
                        title = field.title!!, // Non-null asserted due to filter
                        value = field.dataText,
                        imageUrl = field.imageUrl,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        showActions = true, // For items within the fields list
                        onSearchSimilarClick = { onSearchSimilarClick(field) },
                        onProposeDataClick = { onProposeDataClick(field) },
                        inStock = field.isInStock,
                        onCartClick = {
                            if (field.isInStock) {
                                // The field's dataText is what goes to onCartClicked as the part
                                // number. The button stays clickable when the field is out of
                                // stock but then does nothing.
                                onCartClicked(field.dataText)
                            }
                            // If not in stock, do nothing
                        }
                    )
                }
            }
        }
    }
}

/**
 * Used both for the type card, with no actions, and for field rows. Every action callback is
 * nullable, so a button whose callback is missing does nothing when tapped.
 */
@Composable
fun InjectorDetailInfoCard(
    title: String, 
    value: String, 
    imageUrl: String? = null, 
    modifier: Modifier = Modifier,
    showActions: Boolean = false,
    onSearchSimilarClick: (() -> Unit)? = null,
    onProposeDataClick: (() -> Unit)? = null,
    inStock: Boolean = false, // Default to false (out of stock)
    onCartClick: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // A null or blank URL counts as no image. This one flag decides clickability, title colour and
    // underline together.
    val hasImage = !imageUrl.isNullOrBlank()

    // fillMaxWidth and clickable are chained after the caller's modifier, so caller padding stays
    // outside the clickable area. Without an image the card does not react to taps at all.
    val cardModifier = if (hasImage) {
        modifier
            .fillMaxWidth()
            .clickable {
                // The URL is handed to ImageViewActivity as an Intent extra, started from the
                // composition's context.
                val intent = Intent(context, ImageViewActivity::class.java)
                intent.putExtra("imageUrl", imageUrl)
                context.startActivity(intent)
            }
    } else {
        modifier.fillMaxWidth()
    }

    Card(
        modifier = cardModifier,
        shape = MaterialTheme.shapes.medium,

    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // With an image, the title is styled as a link: it uses the extended link colour and
            // is underlined. Otherwise it is onSurface at 60% alpha.
            Text(
                text = title, 
                color = if (hasImage) LocalExtendedColors.current.link else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), 
                style = MaterialTheme.typography.labelLarge.copy(
                    textDecoration = if (hasImage) TextDecoration.Underline else null
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the value all the width left after the buttons, so long text
                // wraps instead of pushing the 32 dp buttons off the row.
                Text(
                    text = value,
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The three buttons appear only when showActions is true, in a fixed order:
                // search, propose, then cart. They are separated by 8 dp.
                if (showActions) {
                    IconButton(onClick = { onSearchSimilarClick?.invoke() }, modifier = Modifier.size(32.dp)) {
                        AppIcons.Search()
                    }
                    
                    Spacer(modifier = Modifier.width(8.dp))

                    IconButton(onClick = { onProposeDataClick?.invoke() }, modifier = Modifier.size(32.dp)) {
                        AppIcons.Assignment()
                    }
                    
                    Spacer(modifier = Modifier.width(8.dp))
                    
                    // Cart icon is filled when the item is in stock
                    IconButton(onClick = { onCartClick?.invoke() }, modifier = Modifier.size(32.dp)) {
                        // The filled versus outlined icon and the description both follow inStock.
                        // A screen reader therefore hears the stock state rather than the action.
                        Icon(
                            imageVector = if (inStock) Icons.Filled.ShoppingCart else Icons.Outlined.ShoppingCart,
                            contentDescription = if (inStock) "Есть в наличии" else "Нет в наличии",
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            }
        }
    }
}
