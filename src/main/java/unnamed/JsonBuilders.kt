package unnamed

import org.json.JSONObject

/** Builds a JSONObject: json { put("key", value) }. */
fun json(block: JSONObject.() -> Unit): JSONObject = JSONObject().apply(block)

/** The same builder for callers that name its holder. */
object JsonBuilders {
    fun json(block: JSONObject.() -> Unit): JSONObject = unnamed.json(block)
}
