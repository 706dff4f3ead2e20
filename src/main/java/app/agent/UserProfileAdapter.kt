/*
 * Converts the full contact detail, AgentContactDetail, between JSON and objects, and sits at the
 * top of the adapter tree in this package. Scalar fields go through Apollo's nullable string,
 * boolean and any adapters, while each of the five list fields hands its elements to its own
 * adapter: SourceTypeAdapter, PhoneSourceAdapter, EmailSourceAdapter, SourceGroupAdapter, which in
 * turn uses ListingIdAdapter, and SavedSearchAdapter. Like those adapters, it reads and writes
 * only the fields of an object whose braces a caller handles. fromJson stores each value in a
 * local as its key arrives and builds the detail at the end. toJson writes all twelve keys in
 * FIELD_NAMES order.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.json.JsonWriter

object UserProfileAdapter: Adapter<AgentContactDetail> {
    /**
     * Twelve names whose positions 0 to 11 match the when branches in fromJson; adding a field
     * means appending here, plus a branch with the new index, a local, a constructor argument and
     * a write in toJson.
     */
    private val FIELD_NAMES: List<String> = listOf("id", "firstName", "lastName", "hidden", "photoUrl", "notes", "activeSince", "sources", "contactPhoneNumbers", "contactEmailAddresses", "savedListings", "savedSearches")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContactDetail {
        var id: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var hidden: Boolean? = null
        var photoUrl: String? = null
        var notes: String? = null
        // activeSince is typed Any? and read with NullableAnyAdapter, so it holds whatever JSON
        // value arrives, such as a string, number, map or list, without conversion to a date type.
        var activeSince: Any? = null
        var sources: List<AgentContactDetail.Source?>? = null
        var contactPhoneNumbers: List<AgentContactDetail.ContactPhoneNumber?>? = null
        var contactEmailAddresses: List<AgentContactDetail.ContactEmailAddress?>? = null
        var savedListings: List<AgentContactDetail.SavedListing?>? = null
        var savedSearches: List<AgentContactDetail.SavedSearch?>? = null
        loop@ do {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> firstName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> lastName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> hidden = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                4 -> photoUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                5 -> notes = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                6 -> activeSince = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                // Each list field may be null as a whole and may contain null elements, as the
                // outer and inner nullable() allow; an empty array gives an empty list, not null.
                7 -> sources = SourceTypeAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                8 -> contactPhoneNumbers = PhoneSourceAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                9 -> contactEmailAddresses = EmailSourceAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                10 -> savedListings = SourceGroupAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                11 -> savedSearches = SavedSearchAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        // Twelve positional arguments; several neighbours share a type, such as firstName and
        // lastName or photoUrl and notes, so a swap would compile and go unnoticed.
        return AgentContactDetail(id, firstName, lastName, hidden, photoUrl, notes, activeSince, sources, contactPhoneNumbers, contactEmailAddresses, savedListings, savedSearches)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContactDetail) {
        writer.name("id")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("firstName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.firstName)
        writer.name("lastName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastName)
        writer.name("hidden")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.hidden)
        writer.name("photoUrl")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.photoUrl)
        writer.name("notes")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.notes)
        writer.name("activeSince")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.activeSince)
        writer.name("sources")
        SourceTypeAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.sources)
        writer.name("contactPhoneNumbers")
        PhoneSourceAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.contactPhoneNumbers)
        writer.name("contactEmailAddresses")
        EmailSourceAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.contactEmailAddresses)
        writer.name("savedListings")
        SourceGroupAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.savedListings)
        writer.name("savedSearches")
        SavedSearchAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.savedSearches)
    }
}
