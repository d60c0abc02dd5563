/*
 * Callbacks around a native library load, plus a process-wide observer array that is null while no
 * one listens.
 */
package nativeload

import java.util.concurrent.atomic.AtomicReference

interface LoadObserver {
    fun onLoadStart(flags: Int, path: String)

    fun onLoadEnd(flags: Int, path: String, loaded: Boolean)
}

object LoadObservers {
    @JvmField
    val observers = AtomicReference<Array<LoadObserver>?>(null)
}
