/*
 * Logs at debug level, or at error level with the stack trace when a throwable is given.
 */
package logging

import android.util.Log

object SdkLogger {
    @JvmStatic
    fun log(tag: String, message: String, throwable: Throwable?) {
        if (throwable == null) {
            Log.d(tag, message)
        } else {
            Log.e(tag, message, throwable)
        }
    }
}
