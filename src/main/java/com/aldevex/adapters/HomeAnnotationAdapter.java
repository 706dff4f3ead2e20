/*
 * Gson type adapter that reads one JSON object into a HomeAnnotation. Each JSON key is mapped to a
 * field name through HomeAnnotation.getJsonFieldNames, and each value is read by its token type
 * into a string list, boolean, number or string. Latitude and longitude are collected during the
 * loop and set together as one Coordinate after the object ends. Open house date lists get their
 * own setters, other mapped fields go to setField, and unmapped keys go to logIgnoredField.
 * Writing produces no output.
 */
package com.aldevex.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.PropertyField;
import com.aldevex.util.JsonValues;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import logging.Logger;
import com.google.gson.stream.JsonWriter;

public class HomeAnnotationAdapter extends TypeAdapter<HomeAnnotation> {
    /**
     * Subclasses can override this to supply the annotation that read fills; it is called once at
     * the start of each read.
     */
    public HomeAnnotation createAnnotation() {
        return new HomeAnnotation();
    }

    /**
     * Called for every key that has no field mapping but has a non-null value. The token and
     * annotation are passed along for overriding methods; this version only logs.
     */
    public void logIgnoredField(HomeAnnotation annotation, JsonToken token,
            String field, Object val) throws IOException {
        Logger.log("ignoring " + field + "=" + val.toString());
    }

    @Override
    public HomeAnnotation read(com.google.gson.stream.JsonReader in) throws IOException {
        HomeAnnotation annotation = createAnnotation();
        Map<String,String> fields = HomeAnnotation.getJsonFieldNames();

        // Both default to zero, so an object without coordinates still gets a Coordinate of (0,
        // 0).
        double latitude = 0, longitude = 0;

        in.beginObject();
        while (in.hasNext()) {
            // If nextName fails, the key stays empty and the value that follows is still read and
            // handled.
            String key = "";
            try {
                key = in.nextName();
            } catch (IllegalStateException ignored) {
            }
            JsonToken token = in.peek();

            Object val = null;

            String field = fields.get(key);
            PropertyField pfield = PropertyField.fromString(field);
            switch (token) {
                case BEGIN_ARRAY:
                    ArrayList<String> arr = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext() && in.peek() != JsonToken.END_ARRAY) {
                        arr.add(in.nextString());
                    }
                    in.endArray();
                    val = arr;
                    break;
                case BOOLEAN:
                    val = in.nextBoolean();
                    break;
                case NULL:
                    in.nextNull();
                    break;
                case NUMBER:
                    // bathrooms and extra fields may be non-integer
                    if (pfield == PropertyField.BATHROOMS || pfield == PropertyField.EXTRA_FIELD) {
                        val = in.nextDouble();
                    } else {
                        try {
                            // Gson's nextInt throws NumberFormatException on a non-integral number
                            // without consuming it, so nextDouble can read the same value. For
                            // example, 3 becomes Integer 3 and 3.5 becomes Double 3.5.
                            val = in.nextInt();
                        } catch (NumberFormatException e) {
                            val = in.nextDouble();
                        }
                    }
                    break;
                case STRING:
                    val = in.nextString();
                    break;
                // Nested objects are skipped whole, so the key is skipped with val still null.
                case BEGIN_OBJECT:
                    in.skipValue();
                    break;
                case END_ARRAY:
                case END_DOCUMENT:
                case END_OBJECT:
                case NAME:
                default:
                    break;
            }

            // JSON null, nested objects and unexpected tokens leave val null, so nothing is set or
            // logged for them.
            if (val == null) continue;

            if (field != null) {
                switch (pfield) {
                    case LATITUDE:
                        latitude = JsonValues.toDouble(val);
                        break;
                    case LONGITUDE:
                        longitude = JsonValues.toDouble(val);
                        break;
                    case OPEN_HOUSE_DATES:
                        // The date lists are taken only when the JSON value was an array; a value
                        // of any other type for these keys is dropped.
                        if (val instanceof ArrayList<?>) {
                            annotation.setOpenHouseDates((ArrayList<String>)val);
                        }
                        break;
                    case BROKER_OPEN_HOUSE_DATES:
                        if (val instanceof ArrayList<?>) {
                            annotation.setBrokerOpenHouseDates((ArrayList<String>)val);
                        }
                        break;
                    default:
                        annotation.setField(pfield, field, val);
                        break;
                }
            } else {
                logIgnoredField(annotation, token, key, val);
            }
        }
        in.endObject();

        // The Coordinate is built only after the whole object has been read, because latitude and
        // longitude may arrive in either order.
        annotation.setCoordinate(new Coordinate(latitude, longitude));
        return annotation;
    }

    @Override
    public void write(JsonWriter out, HomeAnnotation value) throws IOException {
        // not implemented
    }
}
