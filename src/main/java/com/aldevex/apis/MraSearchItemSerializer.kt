/*
 * Lets kotlinx.serialization carry a MraSearchItem by handing the whole object to Gson. serialize
 * writes Gson's JSON text as one string value, and deserialize reads that string and parses it
 * back using the type from MraSearchItemTypeToken. The descriptor names the item's fields, but
 * both directions pass through the single string, so field names and nullability follow Gson's
 * mapping of MraSearchItem.
 */
package com.aldevex.apis

import com.google.gson.Gson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import typetoken.TypeToken

// Stores a MraSearchItem as a single Gson JSON string
object MraSearchItemSerializer : KSerializer<MraSearchItem> {

    /**
     * Subclassed so deserialize can read a Type for MraSearchItem from it and pass that Type to
     * Gson.
     */
    class MraSearchItemTypeToken : TypeToken<MraSearchItem>() { }

    override val descriptor : SerialDescriptor = buildClassSerialDescriptor("com.aldevex.apis.MraSearchItem") {
        element<String?>("type", isOptional = true)
        element<String?>("status", isOptional = true)
        element<String>("query", isOptional = true)
        element<String>("listingUrl", isOptional = true)
        element<String>("mlsNumber", isOptional = true)
        element<String?>("url", isOptional = true)
        element<Int>("mlsId", isOptional = true)
        element<Boolean>("isNeighborhood", isOptional = true)
        element<Boolean>("isSchoolDistrict", isOptional = true)
        element<Boolean>("isDismissItem", isOptional = true)
        element<Boolean>("isDefault", isOptional = true)
        element<Boolean>("isHiddenListings", isOptional = true)
        element<Map<String, String>>("metadata", isOptional = true)
    }

    override fun serialize(encoder: Encoder, obj: MraSearchItem) {
        val strEncoded = Gson().toJson(obj)
        encoder.encodeString(strEncoded)
    }

    override fun deserialize(decoder: Decoder): MraSearchItem {
        val strMraSearch = decoder.decodeString()
        val typeToken = MraSearchItemTypeToken().type
        val gson = Gson()
        return gson.fromJson(strMraSearch, typeToken)
    }
}
