/*
 * Carries a link color next to the Material scheme, chosen per light or dark theme.
 */
package com.pelnedor.ohar.ui.theme

import androidx.compose.ui.graphics.Color

data class ExtendedColors(val link: Color)
