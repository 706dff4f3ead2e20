package com.aldevex.apis

import com.google.gson.Gson
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import typetoken.TypeCapture

// Stores a MraSearchItem as a single Gson JSON string
@OptIn(InternalSerializationApi::class)
object MraSearchItemSerializer : KSerializer<MraSearchItem> {

    class MraSearchItemTypeToken : TypeCapture<MraSearchItem>() { }

    /**
     * The 13 element names describe the model for tooling only. The actual encoding is one string,
     * so the descriptor does not match the wire format.
     */
    override val descriptor : SerialDescriptor = PluginGeneratedSerialDescriptor("com.aldevex.apis.MraSearchItem", null, 13).apply {
        addElement("type", true)
        addElement("status", true)
        addElement("query", true)
        addElement("listingUrl", true)
        addElement("mlsNumber", true)
        addElement("url", true)
        addElement("mlsId", true)
        addElement("isNeighborhood", true)
        addElement("isSchoolDistrict", true)
        addElement("isDismissItem", true)
        addElement("isDefault", true)
        addElement("isHiddenListings", true)
        addElement("metadata", true)
    }

    override fun serialize(encoder: Encoder, obj: MraSearchItem) {
        // The whole item is stored as one JSON string made by Gson, so the field names follow
        // Gson's rules, not kotlinx ones.
        val strEncoded = Gson().toJson(obj)
        encoder.encodeString(strEncoded)
    }

    override fun deserialize(decoder: Decoder): MraSearchItem {
        val strMraSearch = decoder.decodeString()
        // The type token supplies the full MraSearchItem type so Gson knows what to build from the
        // string.
        val typeToken = MraSearchItemTypeToken().type
        val gson = Gson()
        return gson.fromJson(strMraSearch, typeToken)
    }
}
