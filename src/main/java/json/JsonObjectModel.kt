/*
 * Base class for response models that keep parsed JSON in an org.json JSONObject and read values
 * by key. fromJson creates the requested subclass reflectively and then fills its json field.
 */
package json

import org.json.JSONException
import org.json.JSONObject
import sdk.ObjectFactory

open class JsonObjectModel {
    internal var json = JSONObject()

    /**
     * opt gives null for a missing key instead of throwing.
     */
    fun get(key: String): Any? = json.opt(key)

    companion object {
        // A model of the given type over the parsed text; null for null text or text that is not JSON.
        @JvmStatic
        fun fromJson(text: String?, objectFactory: ObjectFactory, type: Class<*>): Any? {
            if (text == null) {
                return null
            }
            // The type needs a no-argument constructor and must extend JsonObjectModel. Failures
            // here are not caught, and they happen before the text is parsed.
            val model = type.getDeclaredConstructor().newInstance() as JsonObjectModel
            try {
                model.json = JSONObject(text)
            } catch (e: JSONException) {
                return null
            }
            return model
        }
    }
}
