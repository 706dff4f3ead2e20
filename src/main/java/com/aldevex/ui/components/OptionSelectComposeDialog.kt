/*
 * Shows a modal option picker in Jetpack Compose. The entry composable reads the title, section
 * names and items from OptionSelectViewModel and observes the items LiveData as state. It passes
 * them down through a Card, a column layout and either per-section or flat lists to ItemRow. Each
 * row and its checkbox call toggleItemSelection, which maps the observed list to copied items and
 * hands the result to swapList, so selection lives in that list and not in local composable state.
 * Rows use their index in the full item list, and a section's rows are found by filtering that
 * whole list on OptionItem.section.
 */
package com.aldevex.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.material.contentColorFor
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.aldevex.search.OptionItem
import com.aldevex.ui.theme.AspireTheme
import com.aldevex.viewmodel.OptionSelectViewModel
import dev.jaldalix.ktx.swapList

/**
 * Nothing is composed while show is false; when it is true the content is wrapped in AspireTheme
 * and a Dialog.
 */
@Composable
fun OptionSelectComposeDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    vm: OptionSelectViewModel
) {
    // The title and section names are read from their current values on each recomposition, while
    // optionItems goes through observeAsState, so a new value posted to that LiveData recomposes
    // this dialog.
    val dialogTitle = vm.dialogTitle
    val sectionNames = vm.optionList.value?.sectionNames
    val optionItems = vm.optionItems.observeAsState()
    if (show) {
            AspireTheme {
                // Back press and a tap outside go to vm.dismiss() through onDismissRequest, not to
                // the onDismiss callback, which is reached only through the Cancel button.
                DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true).let { dialogProperties ->
                    Dialog(
                        onDismissRequest = { vm.dismiss() },
                        properties = dialogProperties,
                    ) {
                        OptionSelectComposeDialogContent(
                            dialogTitle,
                            sectionNames,
                            vm,
                            optionItems,
                            onDismiss,
                            onConfirm
                        )
                    }
                }
        }
    }
}

/**
 * Wraps the dialog body in a medium-shaped Card with 8dp elevation and fixes the layout sizes as
 * plain Int values that are turned into dp further down.
 */
@Composable
private fun OptionSelectComposeDialogContent(
    dialogTitle: String?,
    sectionNames: Set<String>?,
    vm: OptionSelectViewModel,
    optionItems: androidx.compose.runtime.State<SnapshotStateList<OptionItem>?>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // The title row is 48dp tall with 12dp of vertical padding on each side of the text, leaving
    // 24dp for the h6 line; titleOffset 32 indents the title, and minus 16 it indents the section
    // headers.
    val titleVerticalPadding = 12 //Vertical padding of title text
    val dialogTypography = MaterialTheme.typography
    val dialogShape = MaterialTheme.shapes.medium
    val titleRowHeight = 48
    val buttonRowHeight = 56
    val titleOffset = 32

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(4.dp),
        shape = dialogShape,
        backgroundColor = MaterialTheme.colors.surface, //Background
        contentColor = contentColorFor(MaterialTheme.colors.surface), //Content color
        elevation = 8.dp //Dialog elevation
    ) {

        DialogContentColumn(
            dialogTitle = dialogTitle,
            titleRowHeight = titleRowHeight,
            dialogTypography = dialogTypography,
            titleVerticalPadding = titleVerticalPadding,
            titleOffset = titleOffset,
            buttonRowHeight = buttonRowHeight,
            buttonBoxHorizontalPadding = 8,
            sectionNames = sectionNames,
            vm = vm,
            optionItems = optionItems,
            onDismiss = onDismiss,
            onConfirm = onConfirm
        )
    }
}


/**
 * Stacks an optional title above a Box in which the list area and the button row overlap: the list
 * is aligned to the top with buttonRowHeight of bottom padding, and the buttons are aligned to the
 * bottom of the same Box.
 */
@Composable
private fun DialogContentColumn(
    dialogTitle: String?,
    titleRowHeight: Int,
    dialogTypography: Typography,
    titleVerticalPadding: Int,
    titleOffset: Int,
    buttonRowHeight: Int,
    buttonBoxHorizontalPadding: Int,
    sectionNames: Set<String>?,
    vm: OptionSelectViewModel,
    optionItems: androidx.compose.runtime.State<SnapshotStateList<OptionItem>?>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    Column {
        // With a null title no title row is drawn, and the list starts at the top of the card.
        dialogTitle?.let {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(titleRowHeight.dp)
                ) {
                    Text(
                        text = it,
                        modifier = Modifier
                            .padding(
                                vertical = titleVerticalPadding.dp
                            )
                            .offset(titleOffset.dp),
                        color = MaterialTheme.colors.onSurface,
                        style = dialogTypography.h6
                    )
                }
            }
        }

        Box(modifier = Modifier.wrapContentSize()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .padding(bottom = buttonRowHeight.dp)
            ) {
                // A non-null section set switches to grouped mode, with one LazyColumn item per
                // section name in the set's iteration order, each listing its own items.
                sectionNames?.let {
                    LazyColumn {
                        itemsIndexed(it.toTypedArray()) { _, section ->
                            ListSections(
                                vm,
                                section,
                                optionItems,
                                dialogTypography,
                                titleOffset
                            )
                        }
                    }
                } ?: Column {
                    // Without section names every item is offered with section null, and ItemRow
                    // shows only items whose section is also null; if optionItems has no value the
                    // list is empty.
                    LazyColumn {
                        optionItems.value?.let {
                            itemsIndexed(it.toTypedArray()) { index, optionItem ->
                                ItemRow(null, index, optionItem, vm, optionItems, dialogTypography)
                            }
                        }
                    }
                }
            }
            // The button row sits at the bottom of the shared Box: 56dp tall, with 4dp of vertical
            // and 8dp of horizontal padding around it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = buttonBoxHorizontalPadding.dp, vertical = 4.dp)
                    .align(Alignment.BottomCenter)
            ) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(buttonRowHeight.dp)
                ) {
                    ButtonRow(buttonRowHeight, onDismiss, onConfirm)
                }
            }
        }
    }
}

/**
 * Right-aligns Cancel and OK with a 4dp gap; each button calls its callback directly and changes
 * no selection.
 */
@Composable
private fun ButtonRow(
    buttonRowHeight: Int,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.End,
        modifier = Modifier
            .fillMaxWidth()
            .height(buttonRowHeight.dp)
    ) {
            Button(
                onClick = onDismiss
            ) {
                Text(text = "Cancel")
            }
            Spacer(modifier = Modifier.size(4.dp))
            Button(
                onClick = onConfirm
            ) {
                Text(text = "OK")
            }
    }
}

/**
 * Renders a section's rows in a plain Column by walking the whole item list, and ItemRow drops
 * items from other sections; the list from mapIndexed is discarded because only the emitted
 * composables matter. A null section renders nothing.
 */
@Composable
fun SectionListContent(vm: OptionSelectViewModel, sectionOptionItems: androidx.compose.runtime.State<SnapshotStateList<OptionItem>?>, section: String?, dialogTypography: Typography) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
            section?.let {
                sectionOptionItems.value?.mapIndexed { index, optionItem ->
                    ItemRow(section, index, optionItem, vm, sectionOptionItems, dialogTypography)
                }
            }
    }
}

/**
 * Draws one section as an overline header, a 1dp light gray divider and the section's item rows
 * below it.
 */
@Composable
fun ListSections(vm: OptionSelectViewModel, section: String, optionItems: androidx.compose.runtime.State<SnapshotStateList<OptionItem>?>, dialogTypography: Typography, titleOffset: Int) {
    Column(
        modifier = Modifier
            .padding(top = 8.dp)
            .fillMaxWidth()
    ) {
        // Section name
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp)
        ) {
            // With titleOffset 32 the header is shifted 32 - 8 - 8 = 16dp, on top of the row's own
            // 8dp horizontal padding.
            Text(
                text = section,
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .offset((titleOffset - 8 - 8).dp),
                color = MaterialTheme.colors.onSurface,
                style = dialogTypography.overline
            )
        }
        Divider(
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.LightGray,
            thickness = 1.dp
        )
        SectionListContent(vm, optionItems, section, dialogTypography)
    }
}

/**
 * Draws a 56dp selectable row for optionItem only when its section equals the section being
 * rendered, so index stays the item's position in the full list and toggleItemSelection edits that
 * position.
 */
@Composable
fun ItemRow(
    section: String?,
    index: Int,
    optionItem: OptionItem,
    vm: OptionSelectViewModel,
    sectionOptionItems: androidx.compose.runtime.State<SnapshotStateList<OptionItem>?>,
    dialogTypography: Typography
) {
    // Selection mode and the mutually exclusive flag are read from the view model on each
    // composition; a null optionList makes mutuallyExclusive null, which the toggle treats like
    // false.
    val isMultiSelect = vm.isMultiSelect
    val mutuallyExclusive = vm.optionList.value?.mutuallyExclusive
    if (section == optionItem.section) {
        // The remembered interaction source is shared with the checkbox's own clickable modifier.
        val interactionSource = remember { MutableInteractionSource() }
        Column(modifier = Modifier) {
            // Item rows
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier
                    .height(56.dp)
                    .fillMaxWidth()
                    .clickable {
                        // Tapping anywhere on the row runs the same toggle as the checkbox.
                        toggleItemSelection(
                            isMultiSelect,
                            optionItem,
                            sectionOptionItems,
                            mutuallyExclusive,
                            section,
                            index
                        )
                    }
                    .padding(vertical = 4.dp)
            ) {
                // The label reads the item at index from the current list rather than from
                // optionItem, and is skipped when that item's name is null.
                sectionOptionItems.value?.get(index)?.name?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 4.dp)
                            .fillMaxWidth(.8f),
                        color = MaterialTheme.colors.onSurface,
                        style = dialogTypography.subtitle1
                    )
                }
                // The checkbox shows optionItem.isSelected; the Boolean from onCheckedChange is
                // ignored because the toggle works out the new state itself.
                sectionOptionItems.value?.let {
                    CheckBox(
                        optionItem.isSelected,
                        it,
                        index,
                        interactionSource
                    ) { toggleItemSelection(
                        isMultiSelect,
                        optionItem,
                        sectionOptionItems,
                        mutuallyExclusive,
                        section,
                        index
                    ) }
                }
            }
            Divider(
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.LightGray,
                thickness = Dp.Hairline
            )
        }
    }
}

/**
 * Computes the next selection from the tapped item and replaces the observed list through
 * swapList, with each changed entry a copy whose first argument is its new selected state.
 */
private fun toggleItemSelection(
    isMultiSelect: Boolean,
    optionItem: OptionItem,
    database: androidx.compose.runtime.State<SnapshotStateList<OptionItem>?>,
    mutuallyExclusive: Boolean?,
    section: String?,
    index: Int
) {
    // Multi-select applies only to items with a non-empty value whose name is not "Any"; in
    // single-select mode, or for such an "any" item, the else branch makes the tapped item the
    // only selected one.
    if (isMultiSelect && !(optionItem.value.isNullOrEmpty()) && optionItem.name != "Any") {
        database.value?.let { items ->
            val OptionItems = mutableListOf<OptionItem>()
            database.value?.map {
                if (it.isSelected) {
                    OptionItems.add(it)
                }
            }
            // Example: items [Any (selected), A, B], multi-select, tap B at index 2; index 0 has
            // an empty value or the name "Any" and is selected, so it is cleared, B is toggled on
            // and A is kept, giving [Any off, A off, B on].
            database.value?.swapList(
                items.mapIndexed { ndx, it ->
                    if (ndx == 0 && (it.value.isNullOrEmpty() || it.name == "Any") && it.isSelected) {
                        // A leading "any" entry is cleared once a specific item is picked
                        it.copy(false)
                    } else if (mutuallyExclusive == true && it.isSelected && it.section != section) {
                        // With mutuallyExclusive true, picking an item clears the selections in
                        // every other section; the tapped item always belongs to section, so this
                        // branch never catches it before the index match.
                        it.copy(false)
                    } else if (index == ndx) {
                        // Tapping an already selected item in multi-select deselects it, which can
                        // leave nothing selected.
                        it.copy(!optionItem.isSelected)
                    } else {
                        it
                    }
                }
            )
        }
    } else database.value?.let { items ->
        database.value?.swapList(
            items.mapIndexed { ndx, it ->
                if (!it.isSelected && index == ndx) {
                    // An unselected tapped item is switched on and every other selected item off,
                    // while tapping the item that is already selected leaves it on. Example: [Any
                    // off, A off, B on], tap Any at 0, giving [Any on, A off, B off].
                    it.copy(!optionItem.isSelected)
                } else if (it.isSelected && index != ndx) {
                    it.copy(false)
                } else {
                    it
                }
            }
        )
    }
}

/**
 * Renders a Material Checkbox with NoRippleTheme provided as the ripple theme, and draws nothing
 * when checkedState is null.
 */
@Composable
fun CheckBox(
    checkedState: Boolean?,
    optionItems: List<OptionItem>,
    index: Int,
    interactionSource: MutableInteractionSource,
    onCheckedChange: (Boolean) -> Unit
) {
    CompositionLocalProvider(LocalRippleTheme provides NoRippleTheme) {
        // The extra clickable has no indication and an empty handler; it adds the shared
        // interaction source and a click label built from the name at index and the current state,
        // so index must lie within optionItems.
        checkedState?.let { status ->
            Checkbox(
                checked = status,
                onCheckedChange = onCheckedChange,
                modifier = Modifier
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = true,
                        onClickLabel = optionItems[index].name + " checkbox selected status is $checkedState",
                        role = null
                    ) {},
                enabled = true,
                colors = CheckboxDefaults.colors(
                    checkedColor = Color.Gray
                )
            )
        }
    }
}
