@file:JvmName("SparePartViewModelKt")

package com.pelnedor.ohar.viewmodel

import com.pelnedor.ohar.objectmodels.SparePart

// Falls back to a composite key when the part has no usable id
internal fun SparePart.stableKey(): String =
    id?.takeIf { it.isNotBlank() }
        ?: listOf(salesmanId, vendorCode, number).joinToString(":")
