package com.dratetia.auth.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Reads a list field marked [SingleToArray] whether the JSON holds an array or a single element;
 * a single element becomes a list of one. Writing goes through the plain list adapter.
 */
class SingleToArrayAdapter(
    private val listAdapter: JsonAdapter<List<Any?>>,
    private val elementAdapter: JsonAdapter<Any?>
) : JsonAdapter<List<Any?>>() {

    override fun fromJson(reader: JsonReader): List<Any?>? =
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) listAdapter.fromJson(reader)
        else listOf(elementAdapter.fromJson(reader))

    override fun toJson(writer: JsonWriter, value: List<Any?>?) = listAdapter.toJson(writer, value)

    companion object {
        /**
         * The factory to add to a Moshi builder. It answers only for List types carrying the
         * [SingleToArray] qualifier.
         */
        val INSTANCE = object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
                val others = Types.nextAnnotations(annotations, SingleToArray::class.java) ?: return null
                val elementType = Types.collectionElementType(type, List::class.java)
                return SingleToArrayAdapter(moshi.adapter(type, others), moshi.adapter(elementType))
            }
        }
    }
}
