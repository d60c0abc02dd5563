/*
 * Keeps one reflectively made instance per class for each factory, plus static state shared by the
 * whole process: the Android context, a default mapping id and a concurrent key-value store.
 */
package sdk

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class ObjectFactory {

    private val instances = ConcurrentHashMap<Class<*>, Any>()

    // One shared instance per class, made on first use.
    fun get(type: Class<*>): Any = instances.computeIfAbsent(type) { it.getDeclaredConstructor().newInstance() }

    companion object {
        @JvmField
        var context: Context? = null

        @JvmField
        var defaultMappingId: String? = null

        // What the caller and the SDK keep by key, such as "merchantSdkEnv".
        @JvmField
        val stored = ConcurrentHashMap<String, Any>()

        @JvmStatic
        fun getStored(key: String): Any? = stored[key]
    }
}
