// Part of the backend stand-in (see Backend.kt): JSON in and out with Moshi's generic Map/List adapters.
// Null values are left out, so the app's defaults apply (a JSON null would fail its non-null fields).
package stubs.backend

import com.squareup.moshi.Moshi

object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)

    @Suppress("UNCHECKED_CAST")
    fun readObject(bytes: ByteArray): Map<String, Any?> =
        (adapter.fromJson(String(bytes, Charsets.UTF_8)) as? Map<String, Any?>) ?: emptyMap()

    fun read(bytes: ByteArray): Any? = if (bytes.isEmpty()) null else adapter.fromJson(String(bytes, Charsets.UTF_8))

    fun write(value: Any?): String = adapter.toJson(value)
}
