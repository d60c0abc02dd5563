/*
 * Identifies a decoded bitmap in the cache, built from an image request's source and its options.
 */
package app.config

// Equal when the six values are equal; callerContext is not part of that.
data class BitmapCacheKey(
    val sourceUri: String,
    val resizeOptions: Any?,
    val rotationOptions: Any?,
    val decodeOptions: Any?,
    val postprocessorKey: Any?,
    val postprocessorName: String?
) {
    @JvmField
    var callerContext: Any? = null
}
