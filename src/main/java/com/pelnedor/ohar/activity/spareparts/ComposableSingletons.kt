/*
 * Holds three fixed composable lambdas for a list screen: a padded message row for a lazy list, a
 * back-arrow icon and a search placeholder text. Each lambda is stored once in an object property,
 * so every use gets the same instance instead of a new lambda on each recomposition.
 */
package com.pelnedor.ohar.activity.spareparts

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    internal object SparePartsScreenKt {
        /**
         * The LazyItemScope receiver means this can only be invoked inside a lazy list item block;
         * 16 dp padding keeps the text off the list edges.
         */
        internal val noSparePartsItem: @Composable LazyItemScope.() -> Unit = {
            Text("\u041d\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0445 \u0437\u0430\u043f\u0447\u0430\u0441\u0442\u0435\u0439", modifier = Modifier.padding(16.dp))
        }
        /**
         * contentDescription gives accessibility services a label to announce, since the icon
         * itself shows no text.
         */
        internal val backIcon: @Composable () -> Unit = {
            Icon(Icons.Default.ArrowBack, contentDescription = "\u041d\u0430\u0437\u0430\u0434")
        }
        /**
         * No modifier is applied, so size and position come from whichever composable invokes it.
         */
        internal val searchPlaceholder: @Composable () -> Unit = {
            Text("\u041f\u043e\u0438\u0441\u043a \u043f\u043e \u0437\u0430\u043f\u0447\u0430\u0441\u0442\u044f\u043c")
        }
    }
}
