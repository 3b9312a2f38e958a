package unnamed

import org.json.JSONObject

/** The builder of JsonDsl.kt's [json], for callers that name its holder. */
object JsonBuilders {
    fun json(block: JsonBuilder.() -> Unit): JSONObject = unnamed.json(block)
}
