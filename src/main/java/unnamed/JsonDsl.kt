package unnamed

import org.json.JSONObject

/** The receiver of [json]: a JSONObject with typed put helpers. */
class JsonBuilder : JSONObject() {
    fun putString(key: String, value: String?): JsonBuilder = apply { put(key, value) }

    fun putBoolean(key: String, value: Boolean): JsonBuilder = apply { put(key, value) }

    fun putInt(key: String, value: Int): JsonBuilder = apply { put(key, value) }

    fun putLong(key: String, value: Long): JsonBuilder = apply { put(key, value) }
}

/** Builds a JSONObject: `json { putString("language", "en"); put("np", 4) }`. */
fun json(block: JsonBuilder.() -> Unit): JSONObject = JsonBuilder().apply(block)
