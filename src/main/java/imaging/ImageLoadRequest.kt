/*
 * Describes an image to load: its source plus optional resize, rotation, decode and postprocessing
 * settings, which together form its bitmap cache key.
 */
package imaging

import android.net.Uri

class ImageLoadRequest(
    @JvmField val sourceUri: Uri,
    @JvmField val resizeOptions: Any?,
    @JvmField val rotationOptions: Any?,
    @JvmField val decodeOptions: Any?,
    @JvmField val postprocessor: Postprocessor?
) {
    // Handed in by the caller; its cache key and class name go into the bitmap cache key.
    interface Postprocessor {
        fun getCacheKey(): Any?
    }
}
