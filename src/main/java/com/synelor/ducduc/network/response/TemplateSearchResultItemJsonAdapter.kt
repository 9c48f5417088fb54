/*
 * Reads and writes TemplateSearchResultItem as JSON through Moshi. fromJson collects kind, id,
 * highlights and the nested Template stored under the key "object", handing that object to the
 * Template adapter obtained from Moshi. Only highlights is optional: its presence is tracked in
 * bit 2 of mask0. The read ends in either a direct constructor call or a cached reflective call to
 * the defaults constructor. toJson writes the four keys back in options order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplateSearchResultItemJsonAdapter(moshi: Moshi) :
  JsonAdapter<TemplateSearchResultItem>() {
  /**
   * Indexes 0 to 3 match the when branches; "object" at index 3 feeds the template property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("kind", "id", "highlights",
      "object")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "kind")

  private val nullableListOfHighLightItemAdapter: JsonAdapter<List<HighLightItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HighLightItem::class.java),
      emptySet(), "highlights")

  /**
   * Nested Template values go through whatever adapter Moshi resolves for Template.
   */
  private val templateAdapter: JsonAdapter<Template> = moshi.adapter(Template::class.java,
      emptySet(), "template")

  /**
   * Cached after the first read that omits highlights, the only case that needs it.
   */
  @Volatile
  private var constructorRef: Constructor<TemplateSearchResultItem>? = null

  /**
   * 46 is the length of GeneratedJsonAdapter(TemplateSearchResultItem).
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("TemplateSearchResultItem").append(')') }

  override fun fromJson(reader: JsonReader): TemplateSearchResultItem {
      var kind: String? = null
      var id: String? = null
      var highlights: List<HighLightItem>? = null
      var template: Template? = null
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 ->
                  {
                      // Unknown name, skip it.
                      reader.skipName()
                      reader.skipValue()
                  }
              0 ->
                  {
                      kind = stringAdapter.fromJson(reader)
                      if (kind == null) {
                          throw Util.unexpectedNull("kind", "kind", reader)
                      }
                  }
              1 ->
                  {
                      id = stringAdapter.fromJson(reader)
                      if (id == null) {
                          throw Util.unexpectedNull("id", "id", reader)
                      }
                  }
              2 ->
                  {
                      highlights = nullableListOfHighLightItemAdapter.fromJson(reader)
                      // -0x5 is ~0x4, so this clears bit 2, the index of highlights, whether its
                      // value is a list or JSON null.
                      mask0 = mask0 and (-0x5)
                  }
              3 -> {
                  template = templateAdapter.fromJson(reader)
                  if (template == null) {
                      // A JSON null under "object" fails here; a missing "object" fails after the
                      // loop via missingProperty.
                      throw Util.unexpectedNull("template", "object", reader)
                  }
              }
          }
      }
      reader.endObject()
      // mask0 equals -0x5 only when highlights appeared. Without it, mask0 stays -1, bit 2 remains
      // set, and the defaults constructor supplies the declared default of null.
      if (mask0 == -0x5) {
          // All parameters with defaults are set, invoke the constructor directly
          @Suppress("UNCHECKED_CAST")
          return TemplateSearchResultItem(
              kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
              id = id ?: throw Util.missingProperty("id", "id", reader),
              highlights = highlights,
              template = template ?: throw Util.missingProperty("template", "object", reader)
          )
      } else {
          // Reflectively invoke the synthetic defaults constructor
          @Suppress("UNCHECKED_CAST")
          val localConstructor: Constructor<TemplateSearchResultItem> = this.constructorRef ?:
              TemplateSearchResultItem::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, List::class.java, Template::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
          // Arguments are the four properties in declaration order, then mask0 and the marker null
          // that the defaults constructor's signature requires.
          return localConstructor.newInstance(
              kind ?: throw Util.missingProperty("kind", "kind", reader),
              id ?: throw Util.missingProperty("id", "id", reader),
              highlights,
              template ?: throw Util.missingProperty("template", "object", reader),
              mask0,
              /* DefaultConstructorMarker */ null
          )
      }
  }

  /**
   * Writes kind, id, highlights and object in that order; a null item is rejected unless the
   * adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: TemplateSearchResultItem?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("kind")
      stringAdapter.toJson(writer, value_.kind)
      writer.name("id")
      stringAdapter.toJson(writer, value_.id)
      writer.name("highlights")
      nullableListOfHighLightItemAdapter.toJson(writer, value_.highlights)
      writer.name("object")
      templateAdapter.toJson(writer, value_.template)
      writer.endObject()
  }
}
