/*
 * Shows one Compose screen that lists either oscillograms or pinouts, depending on mediaType, with
 * a filter form above the list. Filter values live in saveable local state, and the dropdown
 * options are rebuilt on every recomposition from a filter source and the current selections.
 * Pressing the button bundles the state into a filters object and passes it to the caller's search
 * callback. The caller supplies the lists, paging flags and error, and the screen asks for more
 * rows through a sentinel item at the end of the list.
 */
package com.pelnedor.ohar.activity.firmwares

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramFilters
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramLookupsDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutFilters
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutLookupsDto

/**
 * Dropdowns show at most this many rows, taken after text filtering, so with 100 matching values
 * only the first 30 appear.
 */
private const val MAX_DROPDOWN_OPTIONS = 30

/**
 * Both lists and both lookup sets are always passed in, but mediaType decides which filter fields,
 * cards and search callback are used.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FirmwareMediaListScreen(
    mediaType: FirmwareMediaType,
    oscillograms: List<OscillogramItemDto>,
    pinouts: List<PinoutItemDto>,
    oscillogramFilterSource: List<OscillogramItemDto>,
    pinoutFilterSource: List<PinoutItemDto>,
    oscillogramLookups: OscillogramLookupsDto,
    pinoutLookups: PinoutLookupsDto,
    isLoading: Boolean,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    error: String?,
    onBackClick: () -> Unit,
    onSearchOscillograms: (OscillogramFilters) -> Unit,
    onSearchPinouts: (PinoutFilters) -> Unit,
    onLoadMore: () -> Unit,
    onOpen: (String) -> Unit
) {
    // The free-text search only reaches the caller when the button is pressed; it never filters
    // the shown list locally.
    var search by rememberSaveable { mutableStateOf("") }

    // Brand and ECU number are shared between both media types
    var brand by rememberSaveable { mutableStateOf("") }
    // Each filter value survives recomposition and configuration changes through rememberSaveable.
    // Fields belonging to the type that is not shown keep their values but are not sent.
    var osciModel by rememberSaveable { mutableStateOf("") }
    var osciEngine by rememberSaveable { mutableStateOf("") }
    var pinEcuVendor by rememberSaveable { mutableStateOf("") }
    var pinScheme by rememberSaveable { mutableStateOf("") }
    var ecuNumber by rememberSaveable { mutableStateOf("") }
    var pinType by rememberSaveable { mutableStateOf("") }

    // Options come from the dedicated filter source when it has entries. When it is empty they
    // come from the rows loaded so far, so the choices can grow as more pages load. The current
    // selections are passed in along with the source.
    val oscillogramFilterOptions = buildOscillogramFilterOptions(
        source = if (oscillogramFilterSource.isEmpty()) oscillograms else oscillogramFilterSource,
        lookups = oscillogramLookups,
        brand = brand,
        model = osciModel,
        engine = osciEngine,
        ecuNumber = ecuNumber
    )

    // Built the same way as the oscillogram options, with the pinout-specific selections passed
    // in.
    val pinoutFilterOptions = buildPinoutFilterOptions(
        source = if (pinoutFilterSource.isEmpty()) pinouts else pinoutFilterSource,
        lookups = pinoutLookups,
        brand = brand,
        ecuVendor = pinEcuVendor,
        schemeType = pinScheme,
        ecuNumber = ecuNumber,
        pinoutType = pinType
    )

    // The navigation icon uses the Clear icon with no content description and calls onBackClick.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(mediaType.title) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.Default.Clear, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // A single LazyColumn holds the filter form as its first item, then the cards, then an
            // optional load-more sentinel and an optional empty-state message, so the form scrolls
            // away with the list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                    ) {
                        // Plain text field; unlike the lookup fields it has no dropdown.
                        FilterField(search, { search = it }, "\u041f\u043e\u0438\u0441\u043a")

                        // brand and ecuNumber are the same state variables in both branches, so a
                        // value chosen under one media type is still set after switching to the
                        // other.
                        when (mediaType) {
                            FirmwareMediaType.Oscillograms -> {
                                LookupFilterField(
                                    value = brand,
                                    onValueChange = { brand = it },
                                    label = "\u041c\u0430\u0440\u043a\u0430",
                                    items = oscillogramFilterOptions.brands,
                                    isSearchable = true
                                )
                                LookupFilterField(
                                    value = osciModel,
                                    onValueChange = { osciModel = it },
                                    label = "\u041c\u043e\u0434\u0435\u043b\u044c",
                                    items = oscillogramFilterOptions.models,
                                    isSearchable = true
                                )
                                LookupFilterField(
                                    value = osciEngine,
                                    onValueChange = { osciEngine = it },
                                    label = "\u0414\u0432\u0438\u0433\u0430\u0442\u0435\u043b\u044c",
                                    items = oscillogramFilterOptions.engines,
                                    isSearchable = true
                                )
                                LookupFilterField(
                                    value = ecuNumber,
                                    onValueChange = { ecuNumber = it },
                                    label = "ECU \u043d\u043e\u043c\u0435\u0440",
                                    items = oscillogramFilterOptions.ecuNumbers,
                                    isSearchable = true
                                )
                            }

                            FirmwareMediaType.Pinouts -> {
                                LookupFilterField(
                                    value = brand,
                                    onValueChange = { brand = it },
                                    label = "\u041c\u0430\u0440\u043a\u0430",
                                    items = pinoutFilterOptions.brands,
                                    isSearchable = true
                                )
                                LookupFilterField(
                                    value = pinEcuVendor,
                                    onValueChange = { pinEcuVendor = it },
                                    label = "ECU",
                                    items = pinoutFilterOptions.ecuVendors,
                                    isSearchable = true
                                )
                                LookupFilterField(
                                    value = ecuNumber,
                                    onValueChange = { ecuNumber = it },
                                    label = "ECU \u043d\u043e\u043c\u0435\u0440",
                                    items = pinoutFilterOptions.ecuNumbers,
                                    isSearchable = true
                                )
                                // Scheme and pinout type are not searchable. They are read-only
                                // and can only be set from the menu, which starts with a blank
                                // option that clears the filter.
                                LookupFilterField(
                                    value = pinScheme,
                                    onValueChange = { pinScheme = it },
                                    label = "SchemeType",
                                    items = pinoutFilterOptions.schemeTypes,
                                    isSearchable = false
                                )
                                LookupFilterField(
                                    value = pinType,
                                    onValueChange = { pinType = it },
                                    label = "PinoutType",
                                    items = pinoutFilterOptions.pinoutTypes,
                                    isSearchable = false
                                )
                            }
                        }

                        // Disabled while isLoading, so a new search cannot start during a full
                        // load. Unset fields go out as empty strings rather than null.
                        Button(
                            onClick = {
                                when (mediaType) {
                                    FirmwareMediaType.Oscillograms -> onSearchOscillograms(
                                        OscillogramFilters(
                                            brand = brand,
                                            model = osciModel,
                                            engine = osciEngine,
                                            ecuNumber = ecuNumber,
                                            search = search
                                        )
                                    )

                                    FirmwareMediaType.Pinouts -> onSearchPinouts(
                                        PinoutFilters(
                                            brand = brand,
                                            ecuVendor = pinEcuVendor,
                                            schemeType = pinScheme,
                                            ecuNumber = ecuNumber,
                                            pinoutType = pinType,
                                            search = search
                                        )
                                    )
                                }
                            },
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            enabled = !isLoading
                        ) {
                            Text("\u041f\u043e\u043a\u0430\u0437\u0430\u0442\u044c")
                        }
                    }
                }

                when (mediaType) {
                    FirmwareMediaType.Oscillograms -> {
                        // Rows are keyed by id, and Compose requires lazy keys to be unique, so
                        // two rows with the same id in one list would fail.
                        items(
                            count = oscillograms.size,
                            key = { index -> oscillograms[index].id }
                        ) { index ->
                            val item = oscillograms[index]
                            OscillogramListCard(dto = item, onClick = { onOpen(item.id) })
                        }
                    }

                    FirmwareMediaType.Pinouts -> {
                        items(
                            count = pinouts.size,
                            key = { index -> pinouts[index].id }
                        ) { index ->
                            val item = pinouts[index]
                            PinoutListCard(dto = item, onClick = { onOpen(item.id) })
                        }
                    }
                }

                // Paging sentinel. It is composed only when the user scrolls near the end of the
                // list. Its key includes the loaded count: with 20 rows the key is "load-more-20",
                // and once 40 rows arrive it becomes "load-more-40". That new key gives a new item
                // whose effect fires again.
                if (hasMore) {
                    val currentLoadedCount = if (mediaType == FirmwareMediaType.Oscillograms) {
                        oscillograms.size
                    } else {
                        pinouts.size
                    }

                    item(
                        key = "load-more-$currentLoadedCount"
                    ) {
                        // Runs once for each loaded count. If a page adds no rows, the count and
                        // key stay the same and onLoadMore is not called again until something
                        // else changes.
                        LaunchedEffect(currentLoadedCount) {
                            onLoadMore()
                        }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The box keeps its padding when not loading more, so the sentinel
                            // still takes up space and can be composed.
                            if (isLoadingMore) {
                                CircularProgressIndicator()
                            }
                        }
                    }
                }

                // Checks both lists whatever the media type, so the message appears only when
                // neither list has rows and there is no load or error.
                if (!isLoading && error == null && oscillograms.isEmpty() && pinouts.isEmpty()) {
                    item {
                        Text(
                            text = "\u0414\u0430\u043d\u043d\u044b\u0435 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b",
                            modifier = Modifier
                                .padding(16.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }

            // Full-load spinner drawn over the centre of the list, not in place of it.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            // The error text is overlaid in the centre on top of the list, so rows loaded earlier
            // stay visible behind it.
            error?.let {
                Text(
                    text = "\u041e\u0448\u0438\u0431\u043a\u0430: $it",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(16.dp)
                )
            }
        }
    }
}

/**
 * Single-line full-width text field with bottom spacing, shared layout for the free-text search.
 */
@Composable
private fun FilterField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
    )
}

/**
 * Combo box for one lookup value. When searchable, typed text becomes the value directly, so the
 * value need not be one of items. When not searchable, the field is read-only and only the menu
 * can set it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LookupFilterField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    items: List<String>,
    isSearchable: Boolean
) {
    // Only whether the menu is open is kept here; the value itself is owned by the caller through
    // value and onValueChange.
    var expanded by rememberSaveable { mutableStateOf(false) }

    // Case-insensitive substring match on the current value; for example "al" keeps "Alpha" and
    // "Metal". A blank value, or a non-searchable field, keeps every item.
    val searched = if (!isSearchable || value.isBlank()) {
        items
    } else {
        items.filter { item ->
            item.contains(value, ignoreCase = true)
        }
    }

    val filteredOptions = searched.take(MAX_DROPDOWN_OPTIONS)

    // Non-searchable lookups get an empty "all" option first
    val displayOptions = if (isSearchable) {
        filteredOptions
    } else {
        // The blank option is shown with a fixed label, and choosing it sends an empty string,
        // which clears this filter.
        listOf("") + filteredOptions
    }

    // The menu stays closed when there is nothing to show even if expanded is true, for example
    // after typing text that matches no item.
    val shouldExpand = expanded && displayOptions.isNotEmpty()

    ExposedDropdownMenuBox(
        expanded = shouldExpand,
        onExpandedChange = { expanded = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
    ) {
        // The change handler ignores edits when the field is not searchable, which backs up
        // readOnly.
        OutlinedTextField(
            value = value,
            onValueChange = {
                if (isSearchable) {
                    onValueChange(it)
                }
            },
            label = { Text(label) },
            readOnly = !isSearchable,
            singleLine = true,
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            trailingIcon = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The clear button appears only for a searchable field with text in it.
                    // Besides emptying the value it also closes the menu.
                    if (isSearchable && value.isNotBlank()) {
                        IconButton(
                            onClick = {
                                onValueChange("")
                                expanded = false
                            },
                            modifier = Modifier.size(40.dp)
                        ) {
                            Icon(
                                Icons.Default.Clear,
                                contentDescription = "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043f\u043e\u043b\u0435 $label"
                            )
                        }
                    }
                    // The arrow follows shouldExpand, so it points down when an open menu is
                    // hidden for lack of options.
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = shouldExpand)
                }
            }
        )

        ExposedDropdownMenu(
            expanded = shouldExpand,
            onDismissRequest = { expanded = false }
        ) {
            // Picking any option writes it through onValueChange and closes the menu. A blank
            // option is shown with a fixed label instead of empty text.
            displayOptions.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(if (option.isBlank()) "\u0412\u0441\u0435" else option)
                    },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Whole card is clickable. The title joins the non-null brand and model with a space. If both are
 * null, or both are empty strings (joined " " is blank), the fixed fallback title is shown.
 */
@Composable
internal fun OscillogramListCard(
    dto: OscillogramItemDto,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable(onClick = onClick)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            val title = listOfNotNull(dto.brand, dto.model)
                .joinToString(" ")
                .ifBlank { "\u041e\u0441\u0446\u0438\u043b\u043b\u043e\u0433\u0440\u0430\u043c\u043c\u0430" }

            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            // The engine line is always shown; a null or blank engine appears as "-".
            Text("\u0414\u0432\u0438\u0433\u0430\u0442\u0435\u043b\u044c: ${dto.engine.orEmpty().ifBlank { "-" }}")
            // The ECU line is left out entirely when the number is null or blank.
            dto.ecuNumber?.takeIf { it.isNotBlank() }?.let {
                Text("ECU: $it")
            }
            // Any non-null rating is printed as-is, with no formatting or range check.
            dto.rating?.let {
                Text("\u0420\u0435\u0439\u0442\u0438\u043d\u0433: $it")
            }
        }
    }
}

/**
 * Same layout as the oscillogram card, but the title is built from brand and ECU number and falls
 * back to its own fixed text when both are null or blank.
 */
@Composable
internal fun PinoutListCard(
    dto: PinoutItemDto,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable(onClick = onClick)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            val title = listOfNotNull(dto.brand, dto.ecuNumber)
                .joinToString(" ")
                .ifBlank { "\u0420\u0430\u0441\u043f\u0438\u043d\u043e\u0432\u043a\u0430" }

            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            // Vendor line only for a non-blank vendor.
            dto.ecuVendor?.takeIf { it.isNotBlank() }?.let {
                Text("ECU vendor: $it")
            }
            // The type line is always shown, with "-" for a null or blank pinout type.
            Text("\u0422\u0438\u043f: ${dto.pinoutType.orEmpty().ifBlank { "-" }}")
            dto.rating?.let {
                Text("\u0420\u0435\u0439\u0442\u0438\u043d\u0433: $it")
            }
        }
    }
}
