/*
 * Groups source types into filter choices, each with a label: App covers Manual and HomeSpotter,
 * MLS covers Matrix, Paragon and Ires, and the other choices cover one source each.
 */
package com.aldevex.contacts.models

import androidx.annotation.StringRes
import com.aldevex.R

enum class SourceTypeFilter(val sourceTypes: Collection<SourceType>, @StringRes val stringRes: Int?) {
    App(listOf(SourceType.Manual, SourceType.HomeSpotter), R.string.source_type_filter_app),
    Boost(listOf(SourceType.Boost), R.string.source_type_filter_boost),
    MLS(listOf(SourceType.Matrix, SourceType.Paragon, SourceType.Ires), R.string.source_type_filter_mls),
    Spacio(listOf(SourceType.Spacio), R.string.source_type_filter_spacio),
    Phone(listOf(SourceType.AddressBook), R.string.source_type_filter_phone)
}
