/*
 * Enumerates where a contact came from, pairing each source with a key string and a label
 * resource. toString returns the key, so a value put in a string or query reads as, say,
 * "boost_lead" rather than "Boost".
 */
package com.aldevex.contacts.models

import android.content.Context
import androidx.annotation.StringRes
import com.aldevex.R

enum class SourceType(val key: String, @StringRes val stringRes: Int?) {
    HomeSpotter("user", R.string.source_type_user),
    Boost("boost_lead", R.string.source_type_boost),
    Spacio("spacio", R.string.source_type_spacio),
    Matrix("matrix", R.string.source_type_matrix),
    Paragon("paragon", R.string.source_type_paragon),
    Ires("ires", R.string.source_type_ires),
    Manual("manual", R.string.source_type_manual),
    AddressBook("device", R.string.source_type_address_book);

    /**
     * Returns a description for the source, or null for Manual. Matrix, Paragon and Ires all map
     * to the same MLS text, so the description alone can't tell them apart. The when has no else,
     * so a new constant will not compile until it gets a branch here.
     */
    fun descriptionString(context: Context): String? {
        return when (this) {
            HomeSpotter -> context.getString(R.string.contacts_source_homespotter)
            Manual -> null
            Boost -> context.getString(R.string.contacts_source_boost)
            Spacio -> context.getString(R.string.contacts_source_spacio)
            Matrix, Paragon, Ires -> context.getString(R.string.contacts_source_mls)
            AddressBook -> context.getString(R.string.contacts_source_device)
        }
    }

    override fun toString(): String {
        return key
    }
}
