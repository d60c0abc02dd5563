// Stand-in for the AndroidX core interface of this name, which is not served here: the two scroll
// feedback calls that ConfigKey implements.
package androidx.core.view

interface s_2 {
    fun onScrollLimit(deviceId: Int, source: Int, axis: Int, isStart: Boolean)

    fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int)
}
